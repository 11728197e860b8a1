/*
 * Fixes DwellTimeIncidentConfiguration as the configuration class of dwell-time templates. The
 * nested generic template fills in name, display name, "Generic" category and description.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.dwelltime;

import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.incidents.IncidentTemplate;

public abstract class DwellTimeIncidentTemplate extends IncidentTemplate<DwellTimeIncidentConfiguration> {
        
    protected DwellTimeIncidentTemplate (String name, String displayName, String category, String description) {
        super(name, displayName, category, description, DwellTimeIncidentConfiguration.class);
    }

    /**
     * Concrete template under NAME. Its summary is built from the configuration's getters with the
     * GenericDwellTimeTemplate_FS key.
     */
    public static class GenericDwellTimeTemplate extends DwellTimeIncidentTemplate {

        public static final String NAME = "genericDwellTime";

        public GenericDwellTimeTemplate() {
            super(NAME, Bundle.GenericDwellTimeTemplate_DN(), "Generic", Bundle.GenericDwellTimeTemplate_SD());
        }

        @Override
        public String getConfigurationDescription(DwellTimeIncidentConfiguration configuration, MeasureUnitConversion measureUnitConversion) {
            
            // Converts the stored seconds to display text before formatting, matching the
            // configuration's own description.
            String dwellTime = SecondsAsTime.toString(configuration.getDwellTime());

            return Bundle.GenericDwellTimeTemplate_FS(configuration.getTrainExpression(), configuration.getEntryExpression(), dwellTime);
        }

    }
}
