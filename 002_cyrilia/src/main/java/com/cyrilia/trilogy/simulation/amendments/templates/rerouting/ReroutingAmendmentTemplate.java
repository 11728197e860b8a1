/*
 * Registers the rerouting template as an AmendmentTemplate service under the name rerouting, with
 * its texts taken from Bundle. A new configuration is left empty by default. When created from a
 * train, only the train expression is filled, using that train's number. A configuration is
 * described by formatting its four values through the ReroutingAmendmentTemplate_FS text.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.rerouting;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.simulation.amendments.AmendmentTemplate;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = AmendmentTemplate.class)
public class ReroutingAmendmentTemplate extends AmendmentTemplate<ReroutingAmendmentConfiguration> implements AmendmentTemplate.FromTrain<ReroutingAmendmentConfiguration> {
    
    public static final String NAME = "rerouting";
    
    public ReroutingAmendmentTemplate () {
        super(NAME, Bundle.ReroutingAmendmentTemplate_DN(), Bundle.ReroutingAmendmentTemplate_SD(), ReroutingAmendmentConfiguration.class);
    }

    @Override
    protected void applyDefaultConfiguration(ReroutingAmendmentConfiguration configuration) {
    }

    @Override
    public void applyConfiguration(ReroutingAmendmentConfiguration configuration, MacroTrain train) {
        // The train number goes through setTrainExpression, so it is parsed as a train expression
        // before it is stored.
        configuration.setTrainExpression(train.getTrainNumber());
    }

    @Override
    public String getConfigurationDescription (ReroutingAmendmentConfiguration configuration, MeasureUnitConversion measureUnitConversion) {
        return Bundle.ReroutingAmendmentTemplate_FS(configuration.getTrainExpression(),
                                                    configuration.getFirstEntryExpression(), configuration.getLastEntryExpression(),
                                                    configuration.getTrackCode());
    }
    
}
