/*
 * Defines incident templates whose configuration is a
 * TemporarySpeedRestrictionIncidentConfiguration. One generic variant supplies its name, display
 * name, category and description. It also turns a configuration into a summary line of marker,
 * time window and restricted speed.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.speedrestriction;

import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.incidents.IncidentTemplate;

public abstract class TemporarySpeedRestrictionIncidentTemplate extends IncidentTemplate<TemporarySpeedRestrictionIncidentConfiguration> {

    /**
     * Fixes the configuration type to TemporarySpeedRestrictionIncidentConfiguration, so
     * subclasses only choose the naming and description texts.
     */
    protected TemporarySpeedRestrictionIncidentTemplate(String name, String displayName, String category, String description) {
        super(name, displayName, category, description, TemporarySpeedRestrictionIncidentConfiguration.class);
    }

    public static class GenericTemporarySpeedRestrictionTemplate extends TemporarySpeedRestrictionIncidentTemplate {

        public static final String NAME = "genericTemporarySpeedRestriction";

        public GenericTemporarySpeedRestrictionTemplate() {
            super(NAME, Bundle.GenericTemporarySpeedRestrictionTemplate_DN(), "Generic", Bundle.GenericTemporarySpeedRestrictionTemplate_SD());
        }

        @Override
        public String getConfigurationDescription(TemporarySpeedRestrictionIncidentConfiguration configuration, MeasureUnitConversion measureUnitConversion) {
            // Start and end times are formatted from seconds through SecondsAsTime. The speed,
            // held in metres per second, is converted to the display unit before it goes into the
            // message.
            return Bundle.GenericTemporarySpeedRestrictionTemplate_FS(configuration.getMarkerName(),
                    SecondsAsTime.toString(configuration.getStartTime()),
                    SecondsAsTime.toString(configuration.getEndTime()),
                    measureUnitConversion.displayText(configuration.getSpeed(), "m/s"));
        }
    }

}
