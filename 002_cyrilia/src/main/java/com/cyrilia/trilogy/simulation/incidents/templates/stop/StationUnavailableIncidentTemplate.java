/*
 * Connects StationUnavailableIncidentConfiguration to the incident template mechanism. The
 * abstract base passes that configuration class to IncidentTemplate, and the nested generic
 * template supplies its name, texts and the "Generic" category and renders a configured incident
 * as text.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.stop;

import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.incidents.IncidentTemplate;

public abstract class StationUnavailableIncidentTemplate extends IncidentTemplate<StationUnavailableIncidentConfiguration> {
    protected StationUnavailableIncidentTemplate(String name, String displayName, String category, String description) {
        super(name, displayName, category, description, StationUnavailableIncidentConfiguration.class);
    }
    
    public static class GenericStationUnavailableTemplate extends StationUnavailableIncidentTemplate {
        /**
         * Fixed identifier handed to the base constructor as the template name.
         */
        public static final String NAME = "genericStationUnavailable";
        
        public GenericStationUnavailableTemplate() {
            super(NAME, Bundle.GenericStationUnavailableTemplate_DN(), "Generic", Bundle.GenericStationUnavailableTemplate_SD());
        }
        
        @Override
        public String getConfigurationDescription(StationUnavailableIncidentConfiguration configuration, MeasureUnitConversion measureUnitConversion) {
            // Mirrors the configuration's own description, computing the window end as start plus
            // duration before formatting it.
            return Bundle.GenericStationUnavailableTemplate_FS(configuration.getStationCode(),
                    SecondsAsTime.toString(configuration.getStartTime()),
                    SecondsAsTime.toString(configuration.getStartTime() + configuration.getDuration()),
                    SecondsAsTime.toString(configuration.getNextStopDwellTimeDelay()));
        }
    }
}
