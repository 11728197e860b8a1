/*
 * Carries the data of a service cancellation: a train number and a station code, both fixed after
 * construction and rendered through Bundle into a localized sentence.
 */
package com.cyrilia.trilogy.simulation.amendments.actions;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.amendments.AmendmentAction;

public class CancelServiceAmendmentAction extends AmendmentAction {

    private final String trainNumber;

    private final String stationCode;

    public CancelServiceAmendmentAction(int time, String trainNumber, String stationCode) {
        // The label is looked up from Bundle while the constructor runs, then handed to
        // AmendmentAction together with the time.
        super(time, Bundle.CancelServiceAmendmentAction_DN());
        this.trainNumber = trainNumber;
        this.stationCode = stationCode;
    }

    @Override
    public String getDescription(MeasureUnitConversion measureUnitConversion) {
        return Bundle.CancelServiceAmendmentAction_FS(trainNumber, stationCode);
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getStationCode() {
        return stationCode;
    }

}
