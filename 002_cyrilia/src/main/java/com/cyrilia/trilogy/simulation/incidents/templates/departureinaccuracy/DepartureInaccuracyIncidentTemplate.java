/*
 * Ties incident templates to DepartureInaccuracyIncidentConfiguration as their configuration
 * class. The nested generic template supplies a fixed name, a display name, the "Generic" category
 * and a description.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.departureinaccuracy;

import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.incidents.IncidentTemplate;

public abstract class DepartureInaccuracyIncidentTemplate extends IncidentTemplate<DepartureInaccuracyIncidentConfiguration> {
        
    protected DepartureInaccuracyIncidentTemplate (String name, String displayName, String category, String description) {
        super(name, displayName, category, description, DepartureInaccuracyIncidentConfiguration.class);
    }

    /**
     * Concrete template registered under NAME. It builds its summary from the configuration's
     * getters with its own GenericDepartureInaccuracyTemplate_FS message key rather than calling
     * the configuration's getConfigurationDescription.
     */
    public static class GenericDepartureInaccuracyTemplate extends DepartureInaccuracyIncidentTemplate {

        public static final String NAME = "departureInaccuracy";

        public GenericDepartureInaccuracyTemplate() {
            super(NAME, Bundle.GenericDepartureInaccuracyTemplate_DN(), "Generic", Bundle.GenericDepartureInaccuracyTemplate_SD());
        }

        @Override
        public String getConfigurationDescription(DepartureInaccuracyIncidentConfiguration configuration, MeasureUnitConversion measureUnitConversion) {
            
            // The seconds are turned into display text first, as in the configuration's own
            // description.
            String departureInaccuracy = SecondsAsTime.toString(configuration.getDepartureInaccuracy());

            return Bundle.GenericDepartureInaccuracyTemplate_FS(configuration.getTrainExpression(), configuration.getEntryExpression(), departureInaccuracy);
        }

    }
}
