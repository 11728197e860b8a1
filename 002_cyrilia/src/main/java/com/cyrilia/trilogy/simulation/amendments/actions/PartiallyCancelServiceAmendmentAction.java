/*
 * Carries the data of a partial service cancellation: a train number and the from and to station
 * codes, all final, with a localized description built through Bundle.
 */
package com.cyrilia.trilogy.simulation.amendments.actions;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.amendments.AmendmentAction;

public class PartiallyCancelServiceAmendmentAction extends AmendmentAction {

    private final String trainNumber;

    private final String fromStationCode;

    private final String toStationCode;

    /**
     * Nothing here checks that the two station codes differ or lie in order on a route; the values
     * are stored as given.
     */
    public PartiallyCancelServiceAmendmentAction(int time, String trainNumber,
            String fromStationCode, String toStationCode) {
        super(time, Bundle.PartiallyCancelServiceAmendmentAction_DN());
        this.trainNumber = trainNumber;
        this.fromStationCode = fromStationCode;
        this.toStationCode = toStationCode;
    }

    @Override
    public String getDescription(MeasureUnitConversion measureUnitConversion) {
        return Bundle.PartiallyCancelServiceAmendmentAction_FS(trainNumber, fromStationCode, toStationCode);
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getFromStationCode() {
        return fromStationCode;
    }

    public String getToStationCode() {
        return toStationCode;
    }

}
