/*
 * Carries the data of a create-empty-train amendment: a train number, a station code and a
 * template name. All three are final, exposed by getters and rendered through Bundle into a
 * localized sentence.
 */
package com.cyrilia.trilogy.simulation.amendments.actions;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.amendments.AmendmentAction;

public class CreateEmptyTrainAmendmentAction extends AmendmentAction {

    private final String trainNumber;

    private final String stationCode;

    private final String templateName;

    public CreateEmptyTrainAmendmentAction(int time, String trainNumber, String stationCode, String templateName) {
        super(time, Bundle.CreateEmptyTrainAmendmentAction_DN());
        this.trainNumber = trainNumber;
        this.stationCode = stationCode;
        this.templateName = templateName;
    }

    @Override
    public String getDescription(MeasureUnitConversion measureUnitConversion) {
        // All three values are passed as they are, in field order, with no time to format.
        return Bundle.CreateEmptyTrainAmendmentAction_FS(trainNumber, stationCode, templateName);
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getStationCode() {
        return stationCode;
    }

    public String getTemplateName() {
        return templateName;
    }
}
