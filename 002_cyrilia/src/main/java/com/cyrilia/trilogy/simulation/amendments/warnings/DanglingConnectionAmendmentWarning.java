/*
 * An amendment warning about a dangling connection for one inbound train at one station or station
 * track. The superclass receives a fixed localized title, and the two stored codes are formatted
 * into the description on demand.
 */
package com.cyrilia.trilogy.simulation.amendments.warnings;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.amendments.AmendmentWarning;

public class DanglingConnectionAmendmentWarning extends AmendmentWarning {

  private final String inboundTrainNumber;
  private final String stationTrackCode;

  public DanglingConnectionAmendmentWarning(String inboundTrainNumber, String stationTrackCode) {
    // The title passed up is the same for every instance and does not depend on the two codes.
    super(Bundle.DanglingConnectionAmendmentAction_DN());
    this.inboundTrainNumber = inboundTrainNumber;
    this.stationTrackCode = stationTrackCode;
  }

  @Override
  public String getDescription(MeasureUnitConversion measureUnitConversion) {
    return Bundle.DanglingConnectionAmendmentAction_FS(inboundTrainNumber, stationTrackCode);
  }

  public String getInboundTrainNumber() {
    return inboundTrainNumber;
  }

  public String getStationTrackCode() {
    return stationTrackCode;
  }

}
