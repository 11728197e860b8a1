/*
 * Presents the pair-cancellation amendment as a template registered through the service lookup,
 * and fills its configuration from a chosen train.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.cancellation;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.simulation.amendments.AmendmentTemplate;
import org.openide.util.lookup.ServiceProvider;

/**
 * Cancel a pair of train services connected by a turnaround connection. Effectively, the result is a connection
 * between preceding service and subsequent service in the new schedule.
 */
@ServiceProvider(service = AmendmentTemplate.class)
public class CancelServicesPairAmendmentTemplate extends AmendmentTemplate<CancelServicesPairAmendmentConfiguration>
        implements AmendmentTemplate.FromTrain<CancelServicesPairAmendmentConfiguration> {

    /**
     * Key identifying this template, passed to the base constructor.
     */
    public static final String NAME = "cancelServicesPair";

    /**
     * The display name and short description come from Bundle resources.
     */
    public CancelServicesPairAmendmentTemplate() {
        super(NAME,
                Bundle.CancelServicesPairAmendmentTemplate_DN(),
                Bundle.CancelServicesPairAmendmentTemplate_SD(),
                CancelServicesPairAmendmentConfiguration.class);
    }

    /**
     * Sets no defaults, so the inbound expression stays unset until applyConfiguration or the user
     * supplies one.
     */
    @Override
    protected void applyDefaultConfiguration(CancelServicesPairAmendmentConfiguration configuration) {
    }

    @Override
    public void applyConfiguration(CancelServicesPairAmendmentConfiguration configuration, MacroTrain train) {
        // The selected train's number becomes the inbound train expression.
        configuration.setInboundTrainExpression(train.getTrainNumber());
    }

    @Override
    public String getConfigurationDescription(CancelServicesPairAmendmentConfiguration configuration,
            MeasureUnitConversion measureUnitConversion) {
        // The summary text embeds the inbound expression as it is stored.
        return Bundle.CancelServicesPairAmendmentTemplate_FS(configuration.getInboundTrainExpression());
    }
}
