/*
 * Binds incident templates to WrongDirectionWorkingIncidentConfiguration by passing that class to
 * the IncidentTemplate constructor along with name, display name, category and description. The
 * nested generic template supplies a fixed name, the category "Generic", and display name and
 * description text from Bundle.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.reroute;

import com.cyrilia.trilogy.simulation.incidents.IncidentTemplate;

public abstract class WrongDirectionWorkingIncidentTemplate extends IncidentTemplate<WrongDirectionWorkingIncidentConfiguration> {

    protected WrongDirectionWorkingIncidentTemplate(String name, String displayName, String category, String description) {
        super(name, displayName, category, description, WrongDirectionWorkingIncidentConfiguration.class);
    }


    public static class GenericWrongDirectionWorkingTemplate extends WrongDirectionWorkingIncidentTemplate {
        public static final String NAME = "genericWrongDirectionWorking";

        public GenericWrongDirectionWorkingTemplate() {
            super(NAME,
                    Bundle.GenericWrongDirectionWorkingTemplate_DN(),
                    "Generic",
                    Bundle.GenericWrongDirectionWorkingTemplate_SD());
        }
    }
}
