/*
 * Records one platform change as an amendment action: the train number, the station code, and the
 * old and new platform, plus the time and display name handed to the base class. All four values
 * are final and set only in the constructor, so the object does not change after it is built.
 */
package com.cyrilia.trilogy.simulation.amendments.actions;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.amendments.AmendmentAction;

public class ReplatformingAmendmentAction extends AmendmentAction {
    private final String trainNumber;
    private final String stationCode;
    private final String originalPlatform;
    private final String newPlatform;

    public ReplatformingAmendmentAction(int time, String trainNumber, String stationCode, String originalPlatform, String newPlatform) {
        super(time, Bundle.ReplatformingAmendmentAction_DN());
        this.trainNumber = trainNumber;
        this.stationCode = stationCode;
        this.originalPlatform = originalPlatform;
        this.newPlatform = newPlatform;
    }

    @Override
    public String getDescription(MeasureUnitConversion measureUnitConversion) {
        // The description fills the localized format with the four strings in constructor order.
        // The unit conversion argument is not used, because none of the values is a measure.
        return Bundle.ReplatformingAmendmentAction_FS(trainNumber, stationCode, originalPlatform, newPlatform);
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getStationCode() {
        return stationCode;
    }

    public String getOriginalPlatform() {
        return originalPlatform;
    }

    public String getNewPlatform() {
        return newPlatform;
    }

}
