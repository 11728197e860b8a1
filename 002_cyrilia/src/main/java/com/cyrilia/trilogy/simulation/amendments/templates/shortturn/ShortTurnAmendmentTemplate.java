/*
 * Registers the short-turn amendment as a template that can be started from a selected train path
 * entry, prefilling the inbound train and station from that entry and summarising a configuration
 * as text. The processor picks up the configuration it fills in.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.shortturn;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.model.StationType;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.simulation.amendments.AmendmentTemplate;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = AmendmentTemplate.class)
public class ShortTurnAmendmentTemplate extends AmendmentTemplate<ShortTurnAmendmentConfiguration>
        implements AmendmentTemplate.FromPathEntry<ShortTurnAmendmentConfiguration> {
    /**
     * Identifier handed to the superclass together with the localized display name and
     * description.
     */
    public static final String NAME = "shortTurn";

    public ShortTurnAmendmentTemplate() {
        super(NAME, Bundle.ShortTurnAmendmentTemplate_DN(), Bundle.ShortTurnAmendmentTemplate_SD(), ShortTurnAmendmentConfiguration.class);
    }

    /**
     * Nothing is prefilled here, so this template gives the turnback platform and connection time
     * no defaults.
     */
    @Override
    protected void applyDefaultConfiguration(ShortTurnAmendmentConfiguration configuration) {}

    @Override
    public void applyConfiguration(ShortTurnAmendmentConfiguration configuration, MacroTrainPathEntry entry) {
        // Prefills the train expression with the entry's train number and the station expression
        // with its station code.
        configuration.setInboundTrainExpression(entry.getMacroTrain().getTrainNumber());
        configuration.setEntryExpression(entry.getStationCode());
    }

    @Override
    public boolean isSupported(MacroTrainPathEntry entry) {
        return entry.getStation().getStationType() == StationType.Station && !entry.isSegmentBoundary();
    }

    @Override
    public String getConfigurationDescription(ShortTurnAmendmentConfiguration configuration, MeasureUnitConversion measureUnitConversion) {
        // Summary built from the train expression, station expression and turnback platform, in
        // that order.
        return Bundle.ShortTurnAmendmentTemplate_FS(configuration.getInboundTrainExpression(), configuration.getEntryExpression(), configuration.getTurnbackPlatform());
    }
}
