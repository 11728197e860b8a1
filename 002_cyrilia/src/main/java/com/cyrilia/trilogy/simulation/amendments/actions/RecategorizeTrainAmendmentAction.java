/*
 * Carries the data of a train recategorization: the original and new train numbers, a category
 * name and a service class code, all final. Both the constructor and getDescription go through
 * Bundle keys spelled Recagegorize.
 */
package com.cyrilia.trilogy.simulation.amendments.actions;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.amendments.AmendmentAction;

public class RecategorizeTrainAmendmentAction extends AmendmentAction {

    private final String originalTrainNumber;

    private final String newTrainNumber;

    private final String categoryName;

    private final String serviceClassCode;

    public RecategorizeTrainAmendmentAction(int time, String originalTrainNumber,
            String newTrainNumber, String categoryName, String serviceClassCode) {
        // The lookup key text is RecagegorizeTrainAmendmentAction_DN, so renaming the Bundle
        // method alone leaves the properties entry unchanged, and the two must stay in step.
        super(time, Bundle.RecagegorizeTrainAmendmentAction_DN());
        this.originalTrainNumber = originalTrainNumber;
        this.newTrainNumber = newTrainNumber;
        this.categoryName = categoryName;
        this.serviceClassCode = serviceClassCode;
    }

    @Override
    public String getDescription(MeasureUnitConversion measureUnitConversion) {
        // The four values are passed in field order, original number first, service class code
        // last.
        return Bundle.RecagegorizeTrainAmendmentAction_FS(originalTrainNumber, newTrainNumber,
                categoryName, serviceClassCode);
    }

    public String getOriginalTrainNumber() {
        return originalTrainNumber;
    }

    public String getNewTrainNumber() {
        return newTrainNumber;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getServiceClassCode() {
        return serviceClassCode;
    }

}
