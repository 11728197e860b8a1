/*
 * Defines incident templates whose configuration is a
 * TrainTriggeredSpeedRestrictionIncidentConfiguration. One generic variant sets its name, display
 * texts and category. It summarises a configuration as marker, trigger train expression, braking
 * performance, target speed, wait time, duration and restricted speed.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.speedrestriction;

import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.incidents.IncidentTemplate;

public abstract class TrainTriggeredSpeedRestrictionIncidentTemplate extends IncidentTemplate<TrainTriggeredSpeedRestrictionIncidentConfiguration> {

    /**
     * Binds the configuration type for every subclass, leaving them to choose only the naming and
     * description texts.
     */
    protected TrainTriggeredSpeedRestrictionIncidentTemplate(String name, String displayName, String category, String description) {
        super(name, displayName, category, description, TrainTriggeredSpeedRestrictionIncidentConfiguration.class);
    }

    public static class GenericTrainTriggeredSpeedRestrictionTemplate extends TrainTriggeredSpeedRestrictionIncidentTemplate {

        public static final String NAME = "genericTrainTriggeredSpeedRestriction";

        public GenericTrainTriggeredSpeedRestrictionTemplate() {
            super(NAME, Bundle.GenericTrainTriggeredSpeedRestrictionTemplate_DN(), "Generic", Bundle.GenericTrainTriggeredSpeedRestrictionTemplate_SD());
        }

        @Override
        public String getConfigurationDescription(TrainTriggeredSpeedRestrictionIncidentConfiguration configuration, MeasureUnitConversion measureUnitConversion) {
            // Passes the same values as the configuration's own getConfigurationDescription, but
            // through this template's message. Speeds are converted from metres per second to the
            // display unit and times are formatted from seconds. Release speed and the course
            // expression are left out.
            return Bundle.GenericTrainTriggeredSpeedRestrictionTemplate_FS(configuration.getMarkerName(),
                    configuration.getTriggerTrainExpression(),
                    configuration.getTriggerTrainBrakingPerformance(),
                    measureUnitConversion.displayText(configuration.getTriggerTrainTargetSpeed(), "m/s"),
                    SecondsAsTime.toString(configuration.getTriggerTrainWaitTime()),
                    SecondsAsTime.toString(configuration.getDuration()),
                    measureUnitConversion.displayText(configuration.getSpeed(), "m/s"));
        }
    }

}
