/*
 * Defines the user-facing template for the delay amendment and registers it through the Lookup
 * service annotation. It gives new configurations a default offset of 60. It can fill the
 * expressions from a clicked path entry, and it builds a readable summary of a configuration.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.retiming;

import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.simulation.amendments.AmendmentTemplate;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = AmendmentTemplate.class)
public class DelayEntryDepartureAmendmentTemplate
        extends AmendmentTemplate<DelayEntryDepartureAmendmentConfiguration>
        implements AmendmentTemplate.FromPathEntry<DelayEntryDepartureAmendmentConfiguration> {

    /**
     * Equal to the XStream alias used for the configuration class.
     */
    public static final String NAME = "delayEntryDeparture";

    public DelayEntryDepartureAmendmentTemplate() {
        super(
                NAME,
                Bundle.DelayEntryDepartureAmendmentTemplate_DN(),
                Bundle.DelayEntryDepartureAmendmentTemplate_SD(),
                DelayEntryDepartureAmendmentConfiguration.class
        );
    }

    @Override
    protected void applyDefaultConfiguration(DelayEntryDepartureAmendmentConfiguration configuration) {
        // Sets a positive offset, so a new configuration passes the offset check in validate
        // without further edits.
        configuration.setOffset(60);
    }

    @Override
    public void applyConfiguration(DelayEntryDepartureAmendmentConfiguration configuration, MacroTrainPathEntry entry) {
        // The train number and station code go through the setters, so each is parsed as an
        // expression, and a value that fails to parse throws before anything is stored.
        configuration.setTrainExpression(entry.getMacroTrain().getTrainNumber());
        configuration.setEntryExpression(entry.getStationCode());
    }

    @Override
    public boolean isSupported(MacroTrainPathEntry entry) {
        // Accepts any departure entry, even one the processor skips later because it is not a stop
        // or has a free departure time.
        return entry.isDeparture();
    }

    @Override
    public String getConfigurationDescription(DelayEntryDepartureAmendmentConfiguration configuration,
            MeasureUnitConversion measureUnitConversion) {
        // The offset is shown through SecondsAsTime instead of as a raw number.
        return Bundle.DelayEntryDepartureAmendmentTemplate_FS(
                configuration.getTrainExpression(),
                configuration.getEntryExpression(),
                SecondsAsTime.toString(configuration.getOffset())
        );
    }

}
