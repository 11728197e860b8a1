/*
 * Supplies the localized texts for the emergency-braking incident classes by looking up keys in
 * this package's resource bundle through NetBeans' NbBundle, with this class as the anchor for
 * finding the bundle. Each static method is bound to exactly one key, so callers never handle key
 * strings. The two methods that take five arguments hand them on as message format parameters, so
 * the order of the arguments must match the numbered placeholders in the bundle text.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.emergencybraking;

import org.openide.util.NbBundle;

class Bundle {
    /**
     * The arguments fill placeholders 0 to 4 in this order: marker name, trigger train, braking
     * performance, target speed, then stop time. Callers pass speed and time already formatted as
     * text.
     */
    static String EmergencyBrakingIncidentConfiguration_FS(Object Marker_name, Object Trigger_train, Object Braking_performance, Object Target_speed, Object Stop_time) {
        return NbBundle.getMessage(Bundle.class, "EmergencyBrakingIncidentConfiguration_FS", Marker_name, Trigger_train, Braking_performance, Target_speed, Stop_time);
    }

    static String GenericEmergencyBrakingTemplate_DN() {
        return NbBundle.getMessage(Bundle.class, "GenericEmergencyBrakingTemplate_DN");
    }

    /**
     * This key is separate from the configuration's own key above, so the template and the
     * configuration can word their descriptions differently from the same five values.
     */
    static String GenericEmergencyBrakingTemplate_FS(Object Marker_name, Object Trigger_train, Object Braking_performance, Object Target_speed, Object Stop_time) {
        return NbBundle.getMessage(Bundle.class, "GenericEmergencyBrakingTemplate_FS", Marker_name, Trigger_train, Braking_performance, Target_speed, Stop_time);
    }

    static String GenericEmergencyBrakingTemplate_SD() {
        return NbBundle.getMessage(Bundle.class, "GenericEmergencyBrakingTemplate_SD");
    }

    static String emergencyBrakingIncidentConfiguration_BSD() {
        return NbBundle.getMessage(Bundle.class, "emergencyBrakingIncidentConfiguration_BSD");
    }

    static String emergencyBrakingIncidentConfiguration_DN() {
        return NbBundle.getMessage(Bundle.class, "emergencyBrakingIncidentConfiguration_DN");
    }

    static String markerName_DN() {
        return NbBundle.getMessage(Bundle.class, "markerName_DN");
    }

    static String markerName_SD() {
        return NbBundle.getMessage(Bundle.class, "markerName_SD");
    }

    static String routesReleaseTime_DN() {
        return NbBundle.getMessage(Bundle.class, "routesReleaseTime_DN");
    }

    static String routesReleaseTime_SD() {
        return NbBundle.getMessage(Bundle.class, "routesReleaseTime_SD");
    }

    static String triggerTrainBrakingPerformance_DN() {
        return NbBundle.getMessage(Bundle.class, "triggerTrainBrakingPerformance_DN");
    }

    static String triggerTrainBrakingPerformance_SD() {
        return NbBundle.getMessage(Bundle.class, "triggerTrainBrakingPerformance_SD");
    }

    static String triggerTrainExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "triggerTrainExpression_DN");
    }

    static String triggerTrainExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "triggerTrainExpression_SD");
    }

    static String triggerTrainTargetSpeed_DN() {
        return NbBundle.getMessage(Bundle.class, "triggerTrainTargetSpeed_DN");
    }

    static String triggerTrainTargetSpeed_SD() {
        return NbBundle.getMessage(Bundle.class, "triggerTrainTargetSpeed_SD");
    }

    static String triggerTrainWaitTime_DN() {
        return NbBundle.getMessage(Bundle.class, "triggerTrainWaitTime_DN");
    }

    static String triggerTrainWaitTime_SD() {
        return NbBundle.getMessage(Bundle.class, "triggerTrainWaitTime_SD");
    }

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private Bundle() {
    }
}
