/*
 * Registers the anticipate amendment template under the name anticipateEntireTrain. It takes its
 * texts from Bundle, sets a default offset of 60, lets a single train be targeted by its number,
 * and builds a one-line description from the configured expression and offset.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.retiming;

import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.simulation.amendments.AmendmentTemplate;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = AmendmentTemplate.class)
public class AnticipateEntireTrainAmendmentTemplate extends AmendmentTemplate<AnticipateEntireTrainAmendmentConfiguration> 
                                                    implements AmendmentTemplate.FromTrain<AnticipateEntireTrainAmendmentConfiguration> {
    public final static String NAME = "anticipateEntireTrain";

    public AnticipateEntireTrainAmendmentTemplate() {
        super(NAME, Bundle.AnticipateEntireTrainAmendmentTemplate_DN(), Bundle.AnticipateEntireTrainAmendmentTemplate_SD(), AnticipateEntireTrainAmendmentConfiguration.class);
    }

    @Override
    protected void applyDefaultConfiguration(AnticipateEntireTrainAmendmentConfiguration configuration) {
        // 60 passes validate, which rejects zero or negative offsets; the train expression still
        // has to be set separately.
        configuration.setOffset(60);
    }
    
    @Override
    public void applyConfiguration(AnticipateEntireTrainAmendmentConfiguration configuration, MacroTrain train) {
        // Goes through setTrainExpression, so the train number is parsed as a predicate expression
        // and must be valid syntax for it.
        configuration.setTrainExpression(train.getTrainNumber());
    }
    
    @Override
    public String getConfigurationDescription(AnticipateEntireTrainAmendmentConfiguration configuration, MeasureUnitConversion measureUnitConversion) {
        return Bundle.AnticipateEntireTrainAmendmentTemplate_FS(configuration.getTrainExpression(), SecondsAsTime.toString(configuration.getOffset()));
    }
}
