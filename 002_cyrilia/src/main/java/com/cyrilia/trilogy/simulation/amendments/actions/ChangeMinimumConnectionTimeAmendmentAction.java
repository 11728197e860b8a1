/*
 * Carries the data of an amendment that sets a new minimum connection time between an inbound and
 * an outbound train at a station. The two train numbers, the station code and the int time are
 * final and exposed through getters. getDescription renders them through Bundle, formatting the
 * time with SecondsAsTime first.
 */
package com.cyrilia.trilogy.simulation.amendments.actions;

import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.amendments.AmendmentAction;

public class ChangeMinimumConnectionTimeAmendmentAction extends AmendmentAction {

    private final String inboundTrainNumber;

    private final String outboundTrainNumber;

    private final String stationCode;

    private final int minimumConnectionTime;

    public ChangeMinimumConnectionTimeAmendmentAction(int time, String inboundTrainNumber,
            String outboundTrainNumber, String stationCode, int minimumConnectionTime) {
        super(time, Bundle.ChangeMinimumConnectionTimeAmendmentAction_DN());
        this.inboundTrainNumber = inboundTrainNumber;
        this.outboundTrainNumber = outboundTrainNumber;
        this.stationCode = stationCode;
        this.minimumConnectionTime = minimumConnectionTime;
    }

    @Override
    public String getDescription(MeasureUnitConversion measureUnitConversion) {
        // The connection time is converted to text before substitution, so the message receives a
        // string rather than a raw int, in the fourth argument slot.
        return Bundle.ChangeMinimumConnectionTimeAmendmentAction_FS(inboundTrainNumber, outboundTrainNumber, stationCode,
                SecondsAsTime.toString(minimumConnectionTime));
    }

    public String getInboundTrainNumber() {
        return inboundTrainNumber;
    }

    public String getOutboundTrainNumber() {
        return outboundTrainNumber;
    }

    public String getStationCode() {
        return stationCode;
    }

    public int getMinimumConnectionTime() {
        return minimumConnectionTime;
    }

}
