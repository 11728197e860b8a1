/*
 * Supplies localized strings for the spare driver amendment template and its configuration, each
 * method looking up one fixed key in this package's resource bundle through NbBundle.getMessage.
 * Methods with parameters forward them as message format arguments, so their order must match the
 * placeholders in the stored pattern; the others take none and return the message as stored.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.sparedriver;

import org.openide.util.NbBundle;

/**
 * Do not modify, generated code.
 */
class Bundle {

    /**
     * Used when the configuration has no entry expression, so the pattern receives only the train
     * expression and the formatted time.
     */
    static String SpareDriverAmendmentTemplate_AnyEntry_FS(Object trainExpression, Object timeChangeExpression) {
        return NbBundle.getMessage(Bundle.class, "SpareDriverAmendmentTemplate_AnyEntry_FS", trainExpression, timeChangeExpression);
    }
    static String SpareDriverAmendmentTemplate_DN() {
        return NbBundle.getMessage(Bundle.class, "SpareDriverAmendmentTemplate_DN");
    }
    /**
     * Arguments fill the pattern in this order: train expression, entry expression, formatted
     * time.
     */
    static String SpareDriverAmendmentTemplate_FS(Object trainExpression, Object entryExpression, Object timeChangeExpression) {
        return NbBundle.getMessage(Bundle.class, "SpareDriverAmendmentTemplate_FS", trainExpression, entryExpression, timeChangeExpression);
    }
    static String SpareDriverAmendmentTemplate_SD() {
        return NbBundle.getMessage(Bundle.class, "SpareDriverAmendmentTemplate_SD");
    }
    static String entryExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "entryExpression_DN");
    }
    static String entryExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "entryExpression_SD");
    }
    static String minimumConnectionTime_DN() {
        return NbBundle.getMessage(Bundle.class, "minimumConnectionTime_DN");
    }
    static String minimumConnectionTime_SD() {
        return NbBundle.getMessage(Bundle.class, "minimumConnectionTime_SD");
    }
    static String spareDriverAmendmentConfiguration_BSD() {
        return NbBundle.getMessage(Bundle.class, "spareDriverAmendmentConfiguration_BSD");
    }
    static String spareDriverAmendmentConfiguration_DN() {
        return NbBundle.getMessage(Bundle.class, "spareDriverAmendmentConfiguration_DN");
    }
    static String trainExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "trainExpression_DN");
    }
    static String trainExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "trainExpression_SD");
    }
    /**
     * Private constructor keeps this holder of static lookups from being instantiated.
     */
    private Bundle() {
    }
}
