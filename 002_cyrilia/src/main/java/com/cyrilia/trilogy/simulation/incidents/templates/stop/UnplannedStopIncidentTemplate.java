/*
 * Links UnplannedStopIncidentConfiguration to IncidentTemplate through an abstract base. The one
 * concrete generic template names itself, takes the "Generic" category and describes a
 * configuration by its train expression, its entry expression and its formatted dwell time.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.stop;

import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.incidents.IncidentTemplate;

public abstract class UnplannedStopIncidentTemplate extends IncidentTemplate<UnplannedStopIncidentConfiguration> {
    protected UnplannedStopIncidentTemplate(String name, String displayName, String category, String description) {
        super(name, displayName, category, description, UnplannedStopIncidentConfiguration.class);
    }
    
    public static class GenericUnplannedStopTemplate extends UnplannedStopIncidentTemplate {
        /**
         * Identifier handed to the base constructor as the template name.
         */
        public static final String NAME = "genericUnplannedStop";
        
        public GenericUnplannedStopTemplate() {
            super(NAME, Bundle.GenericUnplannedStopTemplate_DN(), "Generic", Bundle.GenericUnplannedStopTemplate_SD());
        }
        
        @Override
        public String getConfigurationDescription(UnplannedStopIncidentConfiguration configuration, MeasureUnitConversion measureUnitConversion) {
            // Only the dwell time is formatted; the two expressions are passed as stored, so null
            // values reach the message unchanged.
            return Bundle.GenericUnplannedStopTemplate_FS(
                    configuration.getTrainExpression(),
                    configuration.getEntryExpression(),
                    SecondsAsTime.toString(configuration.getDwellTime()));
        }
    }
}
