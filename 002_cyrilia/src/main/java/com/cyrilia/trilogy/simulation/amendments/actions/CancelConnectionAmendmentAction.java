/*
 * Carries the data of a connection cancellation between an inbound and an outbound train at a
 * station. The three codes are kept in final fields, and a localized sentence is built from them
 * through the package's Bundle.
 */
package com.cyrilia.trilogy.simulation.amendments.actions;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.amendments.AmendmentAction;

public class CancelConnectionAmendmentAction extends AmendmentAction {

    private final String inboundTrainNumber;

    private final String outboundTrainNumber;

    private final String stationTrackCode;

    /**
     * The constructor's stationCode argument is stored as stationTrackCode, so getStationTrackCode
     * returns exactly what was passed there.
     */
    public CancelConnectionAmendmentAction(int time, String inboundTrainNumber, String outboundTrainNumber, String stationCode) {
        super(time, Bundle.CancelConnectionAmendmentAction_DN());
        this.inboundTrainNumber = inboundTrainNumber;
        this.outboundTrainNumber = outboundTrainNumber;
        this.stationTrackCode = stationCode;
    }

    @Override
    public String getDescription(MeasureUnitConversion measureUnitConversion) {
        // The arguments go in inbound, outbound, track code order.
        return Bundle.CancelConnectionAmendmentAction_FS(inboundTrainNumber, outboundTrainNumber, stationTrackCode);
    }

    public String getInboundTrainNumber() {
        return inboundTrainNumber;
    }

    public String getOutboundTrainNumber() {
        return outboundTrainNumber;
    }

    public String getStationTrackCode() {
        return stationTrackCode;
    }

}
