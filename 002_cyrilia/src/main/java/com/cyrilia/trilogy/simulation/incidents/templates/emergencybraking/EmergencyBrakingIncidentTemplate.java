/*
 * Binds the incident template base class to EmergencyBrakingIncidentConfiguration so that every
 * emergency-braking template works with that configuration type. The nested generic template
 * supplies its fixed name, the "Generic" category and its localized texts. It sets a default
 * braking performance and builds its description text from the configuration's values.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.emergencybraking;

import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.incidents.IncidentTemplate;

public abstract class EmergencyBrakingIncidentTemplate extends IncidentTemplate<EmergencyBrakingIncidentConfiguration> {

    public static class GenericEmergencyBrakingTemplate extends EmergencyBrakingIncidentTemplate {

        /**
         * This constant is the template's identifying name and is passed to the superclass
         * constructor.
         */
        public static final String NAME = "genericEmergencyBraking";

        public GenericEmergencyBrakingTemplate() {
            super(NAME, Bundle.GenericEmergencyBrakingTemplate_DN(), "Generic",
                    Bundle.GenericEmergencyBrakingTemplate_SD());
        }

        @Override
        protected void applyDefaultConfiguration(EmergencyBrakingIncidentConfiguration configuration) {
            // 100 lies inside the 70 to 150 range that validate accepts. Fields not set here keep
            // whatever values the configuration already holds.
            configuration.setTriggerTrainBrakingPerformance(100);
        }

        @Override
        public String getConfigurationDescription(EmergencyBrakingIncidentConfiguration configuration, 
                MeasureUnitConversion measureUnitConversion) {
            // The speed is converted from metres per second for display and the wait time is
            // formatted from seconds, in the same way as the configuration's own description, but
            // with the template's message key.
            return Bundle.GenericEmergencyBrakingTemplate_FS(configuration.getMarkerName(), configuration.getTriggerTrainExpression(),
                    configuration.getTriggerTrainBrakingPerformance(), measureUnitConversion.displayText(configuration.getTriggerTrainTargetSpeed(), "m/s"), 
                    SecondsAsTime.toString(configuration.getTriggerTrainWaitTime()));
        }
    }

    /**
     * The configuration class is fixed here, so subclasses supply only their name, display name,
     * category and description.
     */
    protected EmergencyBrakingIncidentTemplate(String name, String displayName, String category, String description) {
        super(name, displayName, category, description, EmergencyBrakingIncidentConfiguration.class);
    }
}
