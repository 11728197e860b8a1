/*
 * Static accessors for the localized messages of this package. Each method calls
 * NbBundle.getMessage with the key equal to its own name, relative to this class. The
 * format-string accessor passes its three arguments into the message. The class is package-private
 * and cannot be instantiated, so it is used only through these static methods.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.addstop;

class Bundle {
    static String AddStopAmendmentTemplate_DN() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AddStopAmendmentTemplate_DN");
    }
    /**
     * AddStopAmendmentTemplate passes the train expression, the entry expression and the formatted
     * minimum stop time as the three arguments, in that order.
     */
    static String AddStopAmendmentTemplate_FS(Object Train_expression, Object Entry_expression, Object Initial_delay) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AddStopAmendmentTemplate_FS", Train_expression, Entry_expression, Initial_delay);
    }
    static String AddStopAmendmentTemplate_SD() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "AddStopAmendmentTemplate_SD");
    }
    static String addStopAmendmentConfiguration_BSD() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "addStopAmendmentConfiguration_BSD");
    }
    static String addStopAmendmentConfiguration_DN() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "addStopAmendmentConfiguration_DN");
    }
    static String entryExpression_DN() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "entryExpression_DN");
    }
    static String entryExpression_SD() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "entryExpression_SD");
    }
    static String minStopTime_DN() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "minStopTime_DN");
    }
    static String minStopTime_SD() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "minStopTime_SD");
    }
    static String trainExpression_DN() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "trainExpression_DN");
    }
    static String trainExpression_SD() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "trainExpression_SD");
    }
    /**
     * The private constructor blocks instantiation, because every member is static.
     */
    private Bundle() {}
}
