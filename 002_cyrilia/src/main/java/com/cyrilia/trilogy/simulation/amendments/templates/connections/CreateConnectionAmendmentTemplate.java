/*
 * Declares the "createConnection" amendment template, which creates
 * CreateConnectionAmendmentConfiguration instances, can prefill one from a selected train, and
 * describes a configuration through its inbound and outbound expressions.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.connections;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.simulation.amendments.AmendmentTemplate;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = AmendmentTemplate.class)
public class CreateConnectionAmendmentTemplate extends AmendmentTemplate<CreateConnectionAmendmentConfiguration> implements AmendmentTemplate.FromTrain<CreateConnectionAmendmentConfiguration> {

    public static final String NAME = "createConnection";

    public CreateConnectionAmendmentTemplate() {
        super(NAME, Bundle.CreateConnectionAmendmentTemplate_DN(), Bundle.CreateConnectionAmendmentTemplate_SD(), CreateConnectionAmendmentConfiguration.class);
    }

    /**
     * Intentionally empty: both train expressions and the entry expression stay null, and the
     * minimum connection time keeps its field default of 60 seconds.
     */
    @Override
    protected void applyDefaultConfiguration(CreateConnectionAmendmentConfiguration configuration) {
    }

    /**
     * The train number becomes the inbound expression through the setter, so it is parsed as a
     * course predicate expression; the outbound expression is left for the user to fill in.
     */
    @Override
    public void applyConfiguration(CreateConnectionAmendmentConfiguration configuration, MacroTrain train) {
        configuration.setInboundTrainExpression(train.getTrainNumber());
    }

    /**
     * Only the two train expressions appear in the description; the entry expression and the
     * minimum time are not shown.
     */
    @Override
    public String getConfigurationDescription(CreateConnectionAmendmentConfiguration configuration, MeasureUnitConversion measureUnitConversion) {
        return Bundle.CreateConnectionAmendmentTemplate_FS(
                configuration.getInboundTrainExpression(),
                configuration.getOutboundTrainExpression());
    }
}
