/*
 * Looks up localized strings for the remove-stop amendment classes through NetBeans NbBundle. Each
 * static method reads one key from the resource bundle that sits beside this class, so the other
 * classes in this package never handle the keys themselves.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.removestop;

import org.openide.util.NbBundle;

class Bundle {

    static String RemoveStopAmendmentTemplate_DN() {
        return NbBundle.getMessage(Bundle.class, "RemoveStopAmendmentTemplate_DN");
    }

    /**
     * Both expressions are passed as message arguments, which NbBundle substitutes into the
     * pattern's numbered placeholders, {0} for the train and {1} for the entry.
     */
    static String RemoveStopAmendmentTemplate_FS(Object trainExpression, Object entryExpression) {
        return NbBundle.getMessage(Bundle.class, "RemoveStopAmendmentTemplate_FS", trainExpression, entryExpression);
    }

    static String RemoveStopAmendmentTemplate_SD() {
        return NbBundle.getMessage(Bundle.class, "RemoveStopAmendmentTemplate_SD");
    }

    static String entryExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "entryExpression_DN");
    }

    static String entryExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "entryExpression_SD");
    }

    static String minStopTime_DN() {
        return NbBundle.getMessage(Bundle.class, "minStopTime_DN");
    }

    static String minStopTime_SD() {
        return NbBundle.getMessage(Bundle.class, "minStopTime_SD");
    }

    static String removeStopAmendmentConfiguration_BSD() {
        return NbBundle.getMessage(Bundle.class, "removeStopAmendmentConfiguration_BSD");
    }

    static String removeStopAmendmentConfiguration_DN() {
        return NbBundle.getMessage(Bundle.class, "removeStopAmendmentConfiguration_DN");
    }

    static String trainExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "trainExpression_DN");
    }

    static String trainExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "trainExpression_SD");
    }

    /**
     * The private constructor leaves the class usable only through its static lookups.
     */
    private Bundle() {
    }
}
