/*
 * Looks up localized texts for this package: each static method passes its own name as the key to
 * NbBundle.getMessage, which resolves it against the resource bundle located beside Bundle.class.
 * The first method also passes four arguments, which are substituted into the message pattern in
 * MessageFormat style. AvailablePowerIncidentConfiguration uses that method for its description,
 * and the template class uses the two GenericAvailablePowerTemplate methods.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.availablepower;

import org.openide.util.NbBundle;

class Bundle {
    /**
     * Argument order matters: marker name, start time, end time and power fill placeholders zero
     * to three in that order, so the stored pattern must number them to match.
     */
    static String AvailablePowerIncidentConfiguration_FS (Object Marker_name, Object Start_time, Object End_time, Object AvailablePower) {
        return NbBundle.getMessage(Bundle.class, "AvailablePowerIncidentConfiguration_FS", Marker_name, Start_time, End_time, AvailablePower);
    }
    static String GenericAvailablePowerTemplate_DN () {
        return NbBundle.getMessage(Bundle.class, "GenericAvailablePowerTemplate_DN");
    }
    static String GenericAvailablePowerTemplate_SD () {
        return NbBundle.getMessage(Bundle.class, "GenericAvailablePowerTemplate_SD");
    }
    /**
     * Each of these follows the same single-key lookup; if a key is absent from the properties
     * file, NbBundle throws a MissingResourceException when the method is called.
     */
    static String actualCourseExpressionExpert_DN () {
        return NbBundle.getMessage(Bundle.class, "actualCourseExpressionExpert_DN");
    }
    static String actualCourseExpressionExpert_SD () {
        return NbBundle.getMessage(Bundle.class, "actualCourseExpressionExpert_SD");
    }
    static String availablePowerIncidentConfiguration_BSD () {
        return NbBundle.getMessage(Bundle.class, "availablePowerIncidentConfiguration_BSD");
    }
    static String availablePowerIncidentConfiguration_DN () {
        return NbBundle.getMessage(Bundle.class, "availablePowerIncidentConfiguration_DN");
    }
    static String availablePower_DN () {
        return NbBundle.getMessage(Bundle.class, "availablePower_DN");
    }
    static String availablePower_SD () {
        return NbBundle.getMessage(Bundle.class, "availablePower_SD");
    }
    static String duration_DN () {
        return NbBundle.getMessage(Bundle.class, "duration_DN");
    }
    static String duration_SD () {
        return NbBundle.getMessage(Bundle.class, "duration_SD");
    }
    static String length_DN () {
        return NbBundle.getMessage(Bundle.class, "length_DN");
    }
    static String length_SD () {
        return NbBundle.getMessage(Bundle.class, "length_SD");
    }
    static String markerName_DN () {
        return NbBundle.getMessage(Bundle.class, "markerName_DN");
    }
    static String markerName_SD () {
        return NbBundle.getMessage(Bundle.class, "markerName_SD");
    }
    static String startTime_DN () {
        return NbBundle.getMessage(Bundle.class, "startTime_DN");
    }
    static String startTime_SD () {
        return NbBundle.getMessage(Bundle.class, "startTime_SD");
    }
    /**
     * Private, so the class serves only as a holder of static lookups and is never instantiated.
     */
    private Bundle() {}
}
