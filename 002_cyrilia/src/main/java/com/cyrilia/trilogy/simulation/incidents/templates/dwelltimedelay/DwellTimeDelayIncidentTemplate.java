/*
 * Ties incident templates to DwellTimeDelayIncidentConfiguration. The abstract base passes a name,
 * display text, category and description to IncidentTemplate, together with the configuration
 * class. The nested generic template fills these with a fixed name, the "Generic" category and
 * localized strings. It describes a configuration by reading its train expression, entry
 * expression and delay and formatting them into a bundle message.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.dwelltimedelay;

import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.incidents.IncidentTemplate;

public abstract class DwellTimeDelayIncidentTemplate extends IncidentTemplate<DwellTimeDelayIncidentConfiguration>
{

    protected DwellTimeDelayIncidentTemplate(String name, String displayName, String category, String description)
    {
        // The class literal fixes the configuration type that every subclass works with.
        super(name, displayName, category, description, DwellTimeDelayIncidentConfiguration.class);
    }

    public static class GenericDwellTimeDelayTemplate extends DwellTimeDelayIncidentTemplate
    {

        /**
         * Public constant, so code outside this class can refer to this template by name.
         */
        public static final String NAME = "genericDwellTimeDelay";

        public GenericDwellTimeDelayTemplate()
        {
            super(NAME, Bundle.GenericDwellTimeDelayTemplate_DN(), "Generic", Bundle.GenericDwellTimeDelayTemplate_SD());
        }

        @Override
        public String getConfigurationDescription(DwellTimeDelayIncidentConfiguration configuration, MeasureUnitConversion measureUnitConversion)
        {
            // Builds the text from the configuration's getters with its own message key instead of
            // calling the configuration's getConfigurationDescription, and the unit conversion
            // argument goes unused.
            return Bundle.GenericDwellTimeDelayTemplate_FS(configuration.getTrainExpression(), configuration.getEntryExpression(), SecondsAsTime.toString(configuration.getDwellTimeDelay()));
        }

    }

}
