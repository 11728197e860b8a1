/*
 * Provides the wrong direction working amendment template, registered as a service under NAME,
 * with a display name, short description and description format from the bundle messages above.
 * The default configuration leaves every field as it is. The description shows the first and last
 * station codes and the window's start and end times, both formatted by SecondsAsTime. The end
 * time is start time plus duration.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.rerouting;

import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.amendments.AmendmentTemplate;

import org.openide.util.NbBundle.Messages;
import org.openide.util.lookup.ServiceProvider;

@Messages({
    "WrongDirectionWorkingAmendmentTemplate_DN=Wrong Direction Working",
    "WrongDirectionWorkingAmendmentTemplate_SD=Trains are set to run on the wrong running lines for maintenance reasons",
    
    "WrongDirectionWorkingAmendmentTemplate_FS=:By default running on the wrong track from {0} to {1} between {2} and {3}",
})
@ServiceProvider(service = AmendmentTemplate.class)
public class WrongDirectionWorkingAmendmentTemplate extends AmendmentTemplate<WrongDirectionWorkingAmendmentConfiguration> {

    // Identifier passed to the superclass as this template's name.
    public static final String NAME = "wrongDirectionWorking";

    public WrongDirectionWorkingAmendmentTemplate() {
        super(NAME,
                Bundle.WrongDirectionWorkingAmendmentTemplate_DN(),
                Bundle.WrongDirectionWorkingAmendmentTemplate_SD(),
                WrongDirectionWorkingAmendmentConfiguration.class);
    }

    @Override
    protected void applyDefaultConfiguration(WrongDirectionWorkingAmendmentConfiguration configuration) {}

    @Override
    public String getConfigurationDescription(WrongDirectionWorkingAmendmentConfiguration configuration, MeasureUnitConversion measureUnitConversion) {
        // For example, startTime 3600 and duration 1800 pass the SecondsAsTime strings of 3600 and
        // 5400 as {2} and {3}.
        return Bundle.WrongDirectionWorkingAmendmentTemplate_FS(
                configuration.getFirstStationCode(),
                configuration.getLastStationCode(),
                SecondsAsTime.toString(configuration.getStartTime()),
                SecondsAsTime.toString(configuration.getEndTime()));
    }
}
