/*
 * Describes the cancel-service amendment under the name "cancelService", with a localized display
 * name and short description, and with CancelServiceAmendmentConfiguration as its settings type.
 * Because it implements FromTrain, it can fill a configuration from a chosen train by setting the
 * train expression to that train's number. A configuration is rendered as a localized sentence
 * built around its train expression.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.cancellation;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.simulation.amendments.AmendmentTemplate;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = AmendmentTemplate.class)
public class CancelServiceAmendmentTemplate extends AmendmentTemplate<CancelServiceAmendmentConfiguration>
    implements AmendmentTemplate.FromTrain<CancelServiceAmendmentConfiguration> {

    public static final String NAME = "cancelService";

    public CancelServiceAmendmentTemplate() {
        super(NAME, Bundle.CancelServiceAmendmentTemplate_DN(), Bundle.CancelServiceAmendmentTemplate_SD(),
            CancelServiceAmendmentConfiguration.class);
    }

    @Override
    protected void applyDefaultConfiguration(CancelServiceAmendmentConfiguration configuration) {
    }

    @Override
    public void applyConfiguration(CancelServiceAmendmentConfiguration configuration, MacroTrain train) {
        // Uses the bare train number as the expression, so the amendment then matches that train
        // by number.
        configuration.setTrainExpression(train.getTrainNumber());
    }

    @Override
    public String getConfigurationDescription(CancelServiceAmendmentConfiguration configuration, MeasureUnitConversion measureUnitConversion) {
        return Bundle.CancelServiceAmendmentTemplate_FS(configuration.getTrainExpression());
    }
}
