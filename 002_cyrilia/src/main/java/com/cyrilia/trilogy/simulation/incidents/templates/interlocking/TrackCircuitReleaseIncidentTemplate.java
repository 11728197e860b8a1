/*
 * Defines incident templates whose configuration type is TrackCircuitReleaseIncidentConfiguration,
 * and passes that class up to IncidentTemplate. The nested generic template adds a fixed name, the
 * "Generic" category, localized texts, a default release time and its own description format.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.interlocking;

import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.incidents.IncidentTemplate;

public abstract class TrackCircuitReleaseIncidentTemplate extends IncidentTemplate<TrackCircuitReleaseIncidentConfiguration>{
    
    protected TrackCircuitReleaseIncidentTemplate(String name, String displayName, String category, String description) {
        super(name, displayName, category, description, TrackCircuitReleaseIncidentConfiguration.class);
    }

    
    public static class GenericTrackCircuitReleaseTimeTemplate extends TrackCircuitReleaseIncidentTemplate{

        public final static String NAME = "genericTrackCircuitReleaseTime";

        public GenericTrackCircuitReleaseTimeTemplate() {
            super(NAME, Bundle.GenericTrackCircuitReleaseTimeTemplate_DN(), "Generic", Bundle.GenericTrackCircuitReleaseTimeTemplate_SD());
        }

        @Override
        protected void applyDefaultConfiguration(TrackCircuitReleaseIncidentConfiguration configuration) {
            // Only the release time gets a default, 600, in the unit that SecondsAsTime.toString
            // formats. The marker name and trigger expression are left as they are.
            configuration.setTrackCircuitReleaseTime(600);
        }

        @Override
        public String getConfigurationDescription(TrackCircuitReleaseIncidentConfiguration configuration,MeasureUnitConversion measureUnitConversion) {
            // Fills the marker name, the trigger expression and the formatted release time in the
            // same order as the configuration's own description, but under the template's bundle
            // key.
            return Bundle.GenericTrackCircuitReleaseTimeTemplate_FS(configuration.getMarkerName(), configuration.getTriggerTrainExpression(), SecondsAsTime.toString(configuration.getTrackCircuitReleaseTime()));
        }
        
        
    }

    
}
