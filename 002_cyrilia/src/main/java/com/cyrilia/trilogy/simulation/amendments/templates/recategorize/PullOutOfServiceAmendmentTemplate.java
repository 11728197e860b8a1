/*
 * Registered as an AmendmentTemplate service under the name "pullOutOfService", with its display
 * name and description taken from Bundle. New configurations start with service class "5" and
 * category "EE". A configuration made from a train uses that train's number as the train
 * expression. The summary text shows only the expression.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.recategorize;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.simulation.amendments.AmendmentTemplate;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = AmendmentTemplate.class)
public class PullOutOfServiceAmendmentTemplate extends AmendmentTemplate<PullOutOfServiceAmendmentConfiguration> implements AmendmentTemplate.FromTrain<PullOutOfServiceAmendmentConfiguration> {

    /**
     * Name token constant that represents the Pull Out Of Service template.
     */
    public static final String NAME = "pullOutOfService";

    /**
     * Creates a new instance of PullOutOfServiceAmendmentTemplate.
     */
    public PullOutOfServiceAmendmentTemplate() {
        super(NAME, Bundle.PullOutOfServiceAmendmentTemplate_DN(), Bundle.PullOutOfServiceAmendmentTemplate_SD(),
                PullOutOfServiceAmendmentConfiguration.class);
    }

    /**
     * Apply default initial values to the configuration object.
     *
     * @param configuration the configuration object to initialize
     */
    @Override
    protected void applyDefaultConfiguration(PullOutOfServiceAmendmentConfiguration configuration) {
        // Both defaults pass validate; with them, train "23456" would become "53456" in category
        // "EE".
        configuration.setServiceClassCode("5");
        configuration.setCategoryName("EE");
    }

    @Override
    public void applyConfiguration(PullOutOfServiceAmendmentConfiguration configuration, MacroTrain macroTrain) {
        // The train number is used as the expression itself, and setTrainExpression parses it
        // before storing it.
        configuration.setTrainExpression(macroTrain.getTrainNumber());
    }

    @Override
    public String getConfigurationDescription(PullOutOfServiceAmendmentConfiguration configuration, MeasureUnitConversion measureUnitConversion) {
        // The summary leaves out the category and service class; only the train expression is
        // formatted into it.
        return Bundle.PullOutOfServiceAmendmentTemplate_FS(configuration.getTrainExpression());
    }

}
