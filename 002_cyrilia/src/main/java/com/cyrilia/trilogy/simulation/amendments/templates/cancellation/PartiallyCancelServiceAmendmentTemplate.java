/*
 * Registers the partial service cancellation amendment template at position 3525, with localized
 * name, description and summary texts. Picking a train fills the train expression with that
 * train's number and leaves the entry expression as it is.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.cancellation;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.simulation.amendments.AmendmentTemplate;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = AmendmentTemplate.class, position = 3525)
public class PartiallyCancelServiceAmendmentTemplate extends AmendmentTemplate<PartiallyCancelServiceAmendmentConfiguration> implements AmendmentTemplate.FromTrain<PartiallyCancelServiceAmendmentConfiguration> {

    /**
     * Identifier for this template.
     */
    public static final String NAME = "partiallyCancelService";

    public PartiallyCancelServiceAmendmentTemplate() {
        // Display name and short description come from the localized Bundle messages.
        super(NAME, Bundle.PartiallyCancelServiceAmendmentTemplate_DN(), Bundle.PartiallyCancelServiceAmendmentTemplate_SD(), PartiallyCancelServiceAmendmentConfiguration.class);
    }

    /**
     * Nothing is preset, so a new configuration keeps the field values it was created with.
     */
    @Override
    protected void applyDefaultConfiguration(PartiallyCancelServiceAmendmentConfiguration configuration) {
    }

    @Override
    public void applyConfiguration(PartiallyCancelServiceAmendmentConfiguration configuration, MacroTrain train) {
        // Targets the selected train by using its number as the train expression. The stop point
        // still comes from the entry expression.
        configuration.setTrainExpression(train.getTrainNumber());
    }

    @Override
    public String getConfigurationDescription(PartiallyCancelServiceAmendmentConfiguration configuration, MeasureUnitConversion measureUnitConversion) {
        // The summary text is filled with the train expression first and the entry expression
        // second.
        return Bundle.PartiallyCancelServiceAmendmentTemplate_FS(configuration.getTrainExpression(), configuration.getEntryExpression());
    }
}
