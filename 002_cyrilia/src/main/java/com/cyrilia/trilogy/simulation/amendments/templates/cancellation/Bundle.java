/*
 * Supplies localized text for the cancellation amendment templates and their configurations: each
 * static method looks up one fixed key through NetBeans NbBundle, which reads the Bundle resource
 * files beside this class in the same package and picks the variant for the current locale.
 * Methods without parameters return the stored text as is, while those with parameters hand their
 * arguments to the lookup so they are formatted into the stored pattern. The key string in each
 * method must match an entry in the resource file exactly, since a missing key makes the lookup
 * throw a MissingResourceException at call time rather than failing at compile time.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.cancellation;

import org.openide.util.NbBundle;

/**
 * Package-private, so only code in this package can call these accessors; the method name and the
 * key string are independent, so renaming a method leaves its key unchanged, while changing a key
 * string needs the same key in the resource file.
 */
class Bundle {

    static String CancelServicesPairAmendmentTemplate_DN() {
        return NbBundle.getMessage(Bundle.class, "CancelServicesPairAmendmentTemplate_DN");
    }

    /**
     * The single argument is substituted by MessageFormat into placeholder {0} of the stored
     * pattern; a pattern without that placeholder simply ignores it.
     */
    static String CancelServicesPairAmendmentTemplate_FS(Object Inbound_train_expression) {
        return NbBundle.getMessage(Bundle.class, "CancelServicesPairAmendmentTemplate_FS", Inbound_train_expression);
    }

    static String CancelServicesPairAmendmentTemplate_SD() {
        return NbBundle.getMessage(Bundle.class, "CancelServicesPairAmendmentTemplate_SD");
    }

    static String CancelServiceAmendmentTemplate_DN() {
        return NbBundle.getMessage(Bundle.class, "CancelServiceAmendmentTemplate_DN");
    }

    static String CancelServiceAmendmentTemplate_FS(Object Inbound_train_expression) {
        return NbBundle.getMessage(Bundle.class, "CancelServiceAmendmentTemplate_FS", Inbound_train_expression);
    }

    static String CancelServiceAmendmentTemplate_SD() {
        return NbBundle.getMessage(Bundle.class, "CancelServiceAmendmentTemplate_SD");
    }

    static String PartiallyCancelServiceAmendmentTemplate_DN() {
        return NbBundle.getMessage(Bundle.class, "PartiallyCancelServiceAmendmentTemplate_DN");
    }

    /**
     * Arguments fill placeholders by position, the train expression becoming {0} and the entry
     * expression {1}, so swapping them at a call site swaps them in the resulting text.
     */
    static String PartiallyCancelServiceAmendmentTemplate_FS(Object Train_expression, Object Entry_expression) {
        return NbBundle.getMessage(Bundle.class, "PartiallyCancelServiceAmendmentTemplate_FS", Train_expression, Entry_expression);
    }

    static String PartiallyCancelServiceAmendmentTemplate_SD() {
        return NbBundle.getMessage(Bundle.class, "PartiallyCancelServiceAmendmentTemplate_SD");
    }

    static String cancelServiceAmendmentConfiguration_BSD() {
        return NbBundle.getMessage(Bundle.class, "cancelServiceAmendmentConfiguration_BSD");
    }

    static String cancelServiceAmendmentConfiguration_DN() {
        return NbBundle.getMessage(Bundle.class, "cancelServiceAmendmentConfiguration_DN");
    }

    static String cancelServicesPairAmendmentConfiguration_BSD() {
        return NbBundle.getMessage(Bundle.class, "cancelServicesPairAmendmentConfiguration_BSD");
    }

    static String cancelServicesPairAmendmentConfiguration_DN() {
        return NbBundle.getMessage(Bundle.class, "cancelServicesPairAmendmentConfiguration_DN");
    }

    static String connectionTime_DN() {
        return NbBundle.getMessage(Bundle.class, "connectionTime_DN");
    }

    static String connectionTime_SD() {
        return NbBundle.getMessage(Bundle.class, "connectionTime_SD");
    }

    static String emptyTrainSuffix_DN() {
        return NbBundle.getMessage(Bundle.class, "emptyTrainSuffix_DN");
    }

    static String emptyTrainSuffix_SD() {
        return NbBundle.getMessage(Bundle.class, "emptyTrainSuffix_SD");
    }

    static String entryExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "entryExpression_DN");
    }

    static String entryExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "entryExpression_SD");
    }

    static String inboundEmptyTrainTemplateName_DN() {
        return NbBundle.getMessage(Bundle.class, "inboundEmptyTrainTemplateName_DN");
    }

    static String inboundEmptyTrainTemplateName_SD() {
        return NbBundle.getMessage(Bundle.class, "inboundEmptyTrainTemplateName_SD");
    }

    static String inboundTrainExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "inboundTrainExpression_DN");
    }

    static String inboundTrainExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "inboundTrainExpression_SD");
    }

    static String outboundEmptyTrainTemplateName_DN() {
        return NbBundle.getMessage(Bundle.class, "outboundEmptyTrainTemplateName_DN");
    }

    static String outboundEmptyTrainTemplateName_SD() {
        return NbBundle.getMessage(Bundle.class, "outboundEmptyTrainTemplateName_SD");
    }

    static String partiallyCancelServiceAmendmentConfiguration_BSD() {
        return NbBundle.getMessage(Bundle.class, "partiallyCancelServiceAmendmentConfiguration_BSD");
    }

    static String partiallyCancelServiceAmendmentConfiguration_DN() {
        return NbBundle.getMessage(Bundle.class, "partiallyCancelServiceAmendmentConfiguration_DN");
    }

    static String trainExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "trainExpression_DN");
    }

    static String trainExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "trainExpression_SD");
    }

    /**
     * The private constructor keeps this holder of static accessors from being instantiated.
     */
    private Bundle() {
    }
    
}
