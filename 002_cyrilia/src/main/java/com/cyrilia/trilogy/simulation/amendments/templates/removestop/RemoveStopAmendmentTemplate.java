/*
 * Registers the remove-stop template as an AmendmentTemplate service named removeStop, with its
 * display texts drawn from Bundle. It can start from a path entry, which fills in both the train
 * number and the station code, or from a train, which fills in only the train number. isSupported
 * offers it only for stops that are not segment boundaries, matching the entries the processor
 * changes.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.removestop;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.simulation.amendments.AmendmentTemplate;
import org.openide.util.lookup.ServiceProvider;

/**
 * Amendment template to remove a stop on a matching train/entry
 *
 */
@ServiceProvider(service = AmendmentTemplate.class)
public class RemoveStopAmendmentTemplate
        extends AmendmentTemplate<RemoveStopAmendmentConfiguration>
        implements AmendmentTemplate.FromPathEntry<RemoveStopAmendmentConfiguration>, AmendmentTemplate.FromTrain<RemoveStopAmendmentConfiguration> {

    public static final String NAME = "removeStop";

    public RemoveStopAmendmentTemplate() {
        super(
                NAME,
                Bundle.RemoveStopAmendmentTemplate_DN(),
                Bundle.RemoveStopAmendmentTemplate_SD(),
                RemoveStopAmendmentConfiguration.class
        );
    }

    @Override
    protected void applyDefaultConfiguration(RemoveStopAmendmentConfiguration configuration) {
    }

    @Override
    public void applyConfiguration(RemoveStopAmendmentConfiguration configuration, MacroTrainPathEntry entry) {
        // The setters parse their arguments, so a train number or station code that does not parse
        // as an expression throws here.
        configuration.setTrainExpression(entry.getMacroTrain().getTrainNumber());
        configuration.setEntryExpression(entry.getStationCode());
    }

    @Override
    public void applyConfiguration(RemoveStopAmendmentConfiguration configuration, MacroTrain train) {
        configuration.setTrainExpression(train.getTrainNumber());
    }

    @Override
    public boolean isSupported(MacroTrainPathEntry entry) {
        return entry.isStop() && !entry.isSegmentBoundary();
    }

    @Override
    public String getConfigurationDescription(RemoveStopAmendmentConfiguration configuration, MeasureUnitConversion measureUnitConversion) {
        return Bundle.RemoveStopAmendmentTemplate_FS(configuration.getTrainExpression(), configuration.getEntryExpression());
    }
}
