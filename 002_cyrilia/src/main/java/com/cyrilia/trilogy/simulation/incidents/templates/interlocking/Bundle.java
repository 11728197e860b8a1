/*
 * Looks up localized strings for this package through NbBundle, which reads each key from the
 * package's Bundle properties resource. The methods that take arguments pass them into the
 * message's numbered placeholders in the order given, so changing a parameter order here also
 * changes the text unless the properties entry changes with it.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.interlocking;

import org.openide.util.NbBundle;

class Bundle {

    static String GenericTrackCircuitReleaseTimeTemplate_DN() {
        return NbBundle.getMessage(Bundle.class, "GenericTrackCircuitReleaseTimeTemplate_DN");
    }

    /**
     * markerName fills {0}, triggerTrain fills {1} and releaseTime fills {2}. Both callers shown
     * pass the release time already formatted by SecondsAsTime.
     */
    static String GenericTrackCircuitReleaseTimeTemplate_FS(Object markerName, Object triggerTrain, Object releaseTime) {
        return NbBundle.getMessage(Bundle.class, "GenericTrackCircuitReleaseTimeTemplate_FS", markerName, triggerTrain, releaseTime);
    }

    static String GenericTrackCircuitReleaseTimeTemplate_SD() {
        return NbBundle.getMessage(Bundle.class, "GenericTrackCircuitReleaseTimeTemplate_SD");
    }

    /**
     * Same argument order as the template variant above, but looked up under a separate key, so
     * the two texts can differ.
     */
    static String TrackCircuitReleaseIncidentConfiguration_FS(Object markerName, Object triggerTrain, Object releaseTime) {
        return NbBundle.getMessage(Bundle.class, "TrackCircuitReleaseIncidentConfiguration_FS", markerName, triggerTrain, releaseTime);
    }

    static String markerName_DN() {
        return NbBundle.getMessage(Bundle.class, "markerName_DN");
    }

    static String markerName_SD() {
        return NbBundle.getMessage(Bundle.class, "markerName_SD");
    }

    static String trackCircuitReleaseIncidentConfigurationBeanInfo_BSD() {
        return NbBundle.getMessage(Bundle.class, "trackCircuitReleaseIncidentConfigurationBeanInfo_BSD");
    }

    static String trackCircuitReleaseIncidentConfigurationBeanInfo_DN() {
        return NbBundle.getMessage(Bundle.class, "trackCircuitReleaseIncidentConfigurationBeanInfo_DN");
    }

    static String trackCircuitReleaseTime_DN() {
        return NbBundle.getMessage(Bundle.class, "trackCircuitReleaseTime_DN");
    }

    static String trackCircuitReleaseTime_SD() {
        return NbBundle.getMessage(Bundle.class, "trackCircuitReleaseTime_SD");
    }

    static String triggerTrainExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "triggerTrainExpression_DN");
    }

    static String triggerTrainExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "triggerTrainExpression_SD");
    }

    /**
     * The private constructor stops instantiation, since the class holds only static lookups.
     */
    private Bundle() {
    }
}
