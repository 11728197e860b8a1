/*
 * Registers the delay amendment template named delayEntireTrain. It supplies its Bundle texts, a
 * default offset of 60, targeting by train number and a readable summary of the configuration.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.retiming;

import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.simulation.amendments.AmendmentTemplate;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = AmendmentTemplate.class)
public class DelayEntireTrainAmendmentTemplate extends AmendmentTemplate<DelayEntireTrainAmendmentConfiguration> 
                                                    implements AmendmentTemplate.FromTrain<DelayEntireTrainAmendmentConfiguration> {
    public final static String NAME = "delayEntireTrain";

    public DelayEntireTrainAmendmentTemplate() {
        super(NAME, Bundle.DelayEntireTrainAmendmentTemplate_DN(), Bundle.DelayEntireTrainAmendmentTemplate_SD(), DelayEntireTrainAmendmentConfiguration.class);
    }

    @Override
    protected void applyDefaultConfiguration(DelayEntireTrainAmendmentConfiguration configuration) {
        // The default already meets validate's positive-offset rule, leaving only the train
        // expression to fill in.
        configuration.setOffset(60);
    }

    @Override
    public void applyConfiguration(DelayEntireTrainAmendmentConfiguration configuration, MacroTrain train) {
        // The train number becomes the whole expression and is parsed by setTrainExpression, so it
        // must parse as a train expression.
        configuration.setTrainExpression(train.getTrainNumber());
    }

    @Override
    public String getConfigurationDescription(DelayEntireTrainAmendmentConfiguration configuration, MeasureUnitConversion measureUnitConversion) {
        // The offset is formatted with SecondsAsTime before it reaches the message, while the
        // expression is passed as stored.
        return Bundle.DelayEntireTrainAmendmentTemplate_FS(configuration.getTrainExpression(), SecondsAsTime.toString(configuration.getOffset()));
    }
}
