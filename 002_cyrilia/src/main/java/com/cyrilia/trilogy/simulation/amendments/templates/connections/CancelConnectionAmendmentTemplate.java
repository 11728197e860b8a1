/*
 * Registers the connection cancellation amendment template at position 3525, with localized name,
 * description and summary texts. Picking a train fills the inbound train expression with that
 * train's number.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.connections;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.simulation.amendments.AmendmentTemplate;

import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = AmendmentTemplate.class, position = 3525)
public class CancelConnectionAmendmentTemplate extends AmendmentTemplate<CancelConnectionAmendmentConfiguration> implements AmendmentTemplate.FromTrain<CancelConnectionAmendmentConfiguration>{

    /**
     * Same identifier that XStream uses as the configuration's element alias.
     */
    public static final String NAME = "cancelConnection";

    public CancelConnectionAmendmentTemplate() {
        super(NAME, Bundle.CancelConnectionAmendmentTemplate_DN(), Bundle.CancelConnectionAmendmentTemplate_SD(), CancelConnectionAmendmentConfiguration.class);
    }

    /**
     * Nothing is preset, so the entry expression stays empty and the destination default applies.
     */
    @Override
    protected void applyDefaultConfiguration(CancelConnectionAmendmentConfiguration configuration) {
    }

    @Override
    public void applyConfiguration(CancelConnectionAmendmentConfiguration configuration, MacroTrain train) {
        // Targets connections where the selected train is the inbound one.
        configuration.setInboundTrainExpression(train.getTrainNumber());
    }

    @Override
    public String getConfigurationDescription(CancelConnectionAmendmentConfiguration configuration, MeasureUnitConversion measureUnitConversion) {
        // The summary includes only the inbound train expression, not the entry expression.
        return Bundle.CancelConnectionAmendmentTemplate_FS(configuration.getInboundTrainExpression());
    }

}
