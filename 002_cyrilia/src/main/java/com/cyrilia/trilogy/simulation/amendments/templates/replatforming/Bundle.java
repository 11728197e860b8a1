/*
 * Static accessors that look up localized messages through NbBundle.getMessage, with this class
 * used to locate the message resource. Each method returns the message whose key is identical to
 * the method's own name.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.replatforming;

import org.openide.util.NbBundle;

/**
 * Localized resource bundle for replatforming amendment template.
 */
class Bundle {

    /**
     * The private constructor keeps the class usable only through its static methods.
     */
    private Bundle() {
    }

    static String ReplatformingAmendmentTemplate_DN() {
        return NbBundle.getMessage(Bundle.class, "ReplatformingAmendmentTemplate_DN");
    }

    /**
     * The three arguments are passed to NbBundle.getMessage as message parameters, so the resource
     * text can place the train expression, entry expression and new platform into one formatted
     * string; ReplatformingAmendmentTemplate supplies them in that order from a configuration.
     */
    static String ReplatformingAmendmentTemplate_FS(Object trainExpression, Object entryExpression, Object newPlatform) {
        return NbBundle.getMessage(Bundle.class, "ReplatformingAmendmentTemplate_FS", trainExpression, entryExpression, newPlatform);
    }

    static String ReplatformingAmendmentTemplate_SD() {
        return NbBundle.getMessage(Bundle.class, "ReplatformingAmendmentTemplate_SD");
    }

    static String newPlatform_DN() {
        return NbBundle.getMessage(Bundle.class, "newPlatform_DN");
    }

    static String newPlatform_SD() {
        return NbBundle.getMessage(Bundle.class, "newPlatform_SD");
    }

    static String replatformingAmendmentConfiguration_BSD() {
        return NbBundle.getMessage(Bundle.class, "replatformingAmendmentConfiguration_BSD");
    }

    static String replatformingAmendmentConfiguration_DN() {
        return NbBundle.getMessage(Bundle.class, "replatformingAmendmentConfiguration_DN");
    }

    static String stationCode_DN() {
        return NbBundle.getMessage(Bundle.class, "stationCode_DN");
    }

    static String stationCode_SD() {
        return NbBundle.getMessage(Bundle.class, "stationCode_SD");
    }

    static String trainExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "trainExpression_DN");
    }

    static String trainExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "trainExpression_SD");
    }

}
