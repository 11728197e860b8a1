/*
 * Carries the data of a connection creation from an inbound to an outbound train on a station
 * track, with an int minimum connection time. All four values are final and read through getters,
 * and getDescription turns them into a localized sentence through Bundle.
 */
package com.cyrilia.trilogy.simulation.amendments.actions;

import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.amendments.AmendmentAction;

public class CreateConnectionAmendmentAction extends AmendmentAction {

    private final String inboundTrainNumber;

    private final String outboundTrainNumber;

    /**
     * Unlike the station code held by the change-time action, this field is both named and passed
     * as a station track code.
     */
    private final String stationTrackCode;

    private final int minimumConnectionTime;

    public CreateConnectionAmendmentAction(int time, String inboundTrainNumber, String outboundTrainNumber,
            String stationTrackCode, int minimumConnectionTime) {
        super(time, Bundle.CreateConnectionAmendmentAction_DN());
        this.inboundTrainNumber = inboundTrainNumber;
        this.outboundTrainNumber = outboundTrainNumber;
        this.stationTrackCode = stationTrackCode;
        this.minimumConnectionTime = minimumConnectionTime;
    }

    @Override
    public String getDescription(MeasureUnitConversion measureUnitConversion) {
        // The SecondsAsTime text of the connection time is the last message argument.
        return Bundle.CreateConnectionAmendmentAction_FS(inboundTrainNumber, outboundTrainNumber,
                stationTrackCode, SecondsAsTime.toString(minimumConnectionTime));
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

    public int getMinimumConnectionTime() {
        return minimumConnectionTime;
    }

}
