/*
 * Provides the "rerouting with a template" amendment template, registered as a service under NAME.
 * Its display name, short description and description format come from the bundle messages above.
 * The default configuration leaves every field unchanged. When created from a train, it puts that
 * train's number into the train expression. The description shows the train expression and the
 * template name.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.rerouting;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.simulation.amendments.AmendmentTemplate;

import org.openide.util.NbBundle.Messages;
import org.openide.util.lookup.ServiceProvider;

@Messages({
    "ReroutingWithTemplateAmendmentTemplate_DN=Rerouting with a Template",
    "ReroutingWithTemplateAmendmentTemplate_SD=Reroutes trains using another train course",
    
    "ReroutingWithTemplateAmendmentTemplate_FS=Reroute {0} according to template {1}",
})
@ServiceProvider(service = AmendmentTemplate.class)
public class ReroutingWithTemplateAmendmentTemplate extends AmendmentTemplate<ReroutingWithTemplateAmendmentConfiguration> implements AmendmentTemplate.FromTrain<ReroutingWithTemplateAmendmentConfiguration> {

    // Identifier passed to the superclass as this template's name.
    public static final String NAME = "reroutingWithTemplate";

    public ReroutingWithTemplateAmendmentTemplate() {
        super(NAME,
                Bundle.ReroutingWithTemplateAmendmentTemplate_DN(),
                Bundle.ReroutingWithTemplateAmendmentTemplate_SD(),
                ReroutingWithTemplateAmendmentConfiguration.class);
    }

    @Override
    protected void applyDefaultConfiguration(ReroutingWithTemplateAmendmentConfiguration configuration) {}

    @Override
    public void applyConfiguration(ReroutingWithTemplateAmendmentConfiguration configuration, MacroTrain train) {
        // Only the train expression is filled from the train; the template name is left as it was.
        configuration.setTrainExpression(train.getTrainNumber());
    }

    @Override
    public String getConfigurationDescription(ReroutingWithTemplateAmendmentConfiguration configuration, MeasureUnitConversion measureUnitConversion) {
        // Fills {0} with the train expression and {1} with the template name, as in "Reroute
        // <expression> according to template <name>".
        return Bundle.ReroutingWithTemplateAmendmentTemplate_FS(
                configuration.getTrainExpression(),
                configuration.getTemplateName());
    }
}
