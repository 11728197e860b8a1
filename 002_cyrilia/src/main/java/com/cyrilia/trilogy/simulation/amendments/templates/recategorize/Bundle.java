/*
 * Static accessors for this package's localized texts. Each method passes a key equal to its own
 * name to NbBundle.getMessage, which resolves it against the resource bundle found beside
 * Bundle.class. A key absent from that bundle therefore fails only when the method is called, not
 * when the code compiles. The template in this package takes its display name, short description
 * and configuration summary from here.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.recategorize;

import org.openide.util.NbBundle;

class Bundle {

    static String categoryName_DN() {
        return NbBundle.getMessage(Bundle.class, "categoryName_DN");
    }

    static String categoryName_SD() {
        return NbBundle.getMessage(Bundle.class, "categoryName_SD");
    }

    static String serviceClassCode_DN() {
        return NbBundle.getMessage(Bundle.class, "serviceClassCode_DN");
    }

    static String serviceClassCode_SD() {
        return NbBundle.getMessage(Bundle.class, "serviceClassCode_SD");
    }

    static String trainExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "trainExpression_DN");
    }

    static String trainExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "trainExpression_SD");
    }

    static String PullOutOfServiceAmendmentTemplate_DN() {
        return NbBundle.getMessage(Bundle.class, "PullOutOfServiceAmendmentTemplate_DN");
    }

    /**
     * @param trainExpression
     */
    static String PullOutOfServiceAmendmentTemplate_FS(Object trainExpression) {
        // NbBundle formats the pattern with MessageFormat, so the argument fills the {0}
        // placeholder of the looked-up text.
        return NbBundle.getMessage(Bundle.class, "PullOutOfServiceAmendmentTemplate_FS", trainExpression);
    }

    static String PullOutOfServiceAmendmentTemplate_SD() {
        return NbBundle.getMessage(Bundle.class, "PullOutOfServiceAmendmentTemplate_SD");
    }

    static String pullOutOfServiceAmendmentConfiguration_BSD() {
        return NbBundle.getMessage(Bundle.class, "pullOutOfServiceAmendmentConfiguration_BSD");
    }

    static String pullOutOfServiceAmendmentConfiguration_DN() {
        return NbBundle.getMessage(Bundle.class, "pullOutOfServiceAmendmentConfiguration_DN");
    }

    /**
     * The private constructor keeps the class a holder of static lookups that is never
     * instantiated.
     */
    private Bundle() {
    }
}
