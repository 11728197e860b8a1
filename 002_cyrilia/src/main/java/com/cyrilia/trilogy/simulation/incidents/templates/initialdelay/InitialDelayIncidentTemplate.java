/*
 * Defines incident templates whose configuration type is InitialDelayIncidentConfiguration, and
 * passes that class up to IncidentTemplate. The nested generic template adds a fixed name, the
 * "Generic" category and localized texts from Bundle.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.initialdelay;

import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.simulation.incidents.IncidentTemplate;

public abstract class InitialDelayIncidentTemplate extends IncidentTemplate<InitialDelayIncidentConfiguration>{

    protected InitialDelayIncidentTemplate(String name, String displayName, String category, String description) {
        super(name, displayName, category, description, InitialDelayIncidentConfiguration.class);
    }

    public static class GenericInitialDelayTemplate extends InitialDelayIncidentTemplate{

        /**
         * Identifier handed to the superclass as the template name.
         */
        public final static String NAME = "genericInitialDelay"; 
        
        
        public GenericInitialDelayTemplate() {
            super(NAME, Bundle.GenericInitialDelayTemplate_DN(), "Generic", Bundle.GenericInitialDelayTemplate_SD());
        }

        @Override
        public String getConfigurationDescription(InitialDelayIncidentConfiguration configuration,MeasureUnitConversion measureUnitConversion) {
            // Fills the same two values as the configuration's own description, the expression and
            // the delay formatted by SecondsAsTime, but through a separate bundle key.
            return Bundle.GenericInitialDelayTemplate_FS(configuration.getTrainExpression(),SecondsAsTime.toString(configuration.getInitialDelay()));
        }        
        
    }
}
