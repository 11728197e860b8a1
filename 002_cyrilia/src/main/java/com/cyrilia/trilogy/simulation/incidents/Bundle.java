/*
 * Supplies localized text for this package: each static accessor asks NbBundle for the message
 * whose key is the accessor's own name, resolved against the resource bundle of this class's
 * package, so renaming a method without its key breaks the lookup at run time.
 */
package com.cyrilia.trilogy.simulation.incidents;

import org.openide.util.NbBundle;

class Bundle {

    static String configurationDescription_DN () {
        return NbBundle.getMessage(Bundle.class, "configurationDescription_DN");
    }

    static String configurationDescription_SD () {
        return NbBundle.getMessage(Bundle.class, "configurationDescription_SD");
    }

    static String enabled_DN () {
        return NbBundle.getMessage(Bundle.class, "enabled_DN");
    }

    static String enabled_SD () {
        return NbBundle.getMessage(Bundle.class, "enabled_SD");
    }

    static String notes_DN () {
        return NbBundle.getMessage(Bundle.class, "notes_DN");
    }

    static String notes_SD () {
        return NbBundle.getMessage(Bundle.class, "notes_SD");
    }

    static String templateCategory_DN () {
        return NbBundle.getMessage(Bundle.class, "templateCategory_DN");
    }

    static String templateCategory_SD () {
        return NbBundle.getMessage(Bundle.class, "templateCategory_SD");
    }

    static String templateDisplayName_DN () {
        return NbBundle.getMessage(Bundle.class, "templateDisplayName_DN");
    }

    static String templateDisplayName_SD () {
        return NbBundle.getMessage(Bundle.class, "templateDisplayName_SD");
    }

    static String title_DN () {
        return NbBundle.getMessage(Bundle.class, "title_DN");
    }

    static String title_SD () {
        return NbBundle.getMessage(Bundle.class, "title_SD");
    }

    static String unknownTemplate_DN () {
        return NbBundle.getMessage(Bundle.class, "unknownTemplate_DN");
    }

    /**
     * The argument fills the first placeholder of the message pattern;
     * IncidentTemplate.UnknownIncidentTemplate passes the template name it could not resolve.
     */
    static String unknownTemplate_SD (Object Template_name) {
        return NbBundle.getMessage(Bundle.class, "unknownTemplate_SD", Template_name);
    }

    static String valid_DN () {
        return NbBundle.getMessage(Bundle.class, "valid_DN");
    }

    static String valid_SD () {
        return NbBundle.getMessage(Bundle.class, "valid_SD");
    }

    /**
     * Only the static accessors are used, so no instance is ever created.
     */
    private Bundle () {
    }
}
