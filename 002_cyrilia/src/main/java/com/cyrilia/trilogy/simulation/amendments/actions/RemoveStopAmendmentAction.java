/*
 * Carries the data of a stop removal for one train at one station, both final, and builds its
 * localized description through Bundle with no time field, unlike the add-stop action.
 */
package com.cyrilia.trilogy.simulation.amendments.actions;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.amendments.AmendmentAction;

public class RemoveStopAmendmentAction extends AmendmentAction {

    private final String trainNumber;

    private final String stationCode;

    public RemoveStopAmendmentAction(int time, String trainNumber, String stationCode) {
        super(time, Bundle.RemoveStopAmendmentAction_DN());
        this.trainNumber = trainNumber;
        this.stationCode = stationCode;
    }

    @Override
    public String getDescription(MeasureUnitConversion measureUnitConversion) {
        // The station code fills the second message argument, after the train number.
        return Bundle.RemoveStopAmendmentAction_FS(trainNumber, stationCode);
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getStationCode() {
        return stationCode;
    }

}
