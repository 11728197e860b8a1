/*
 * Looks up localized texts for the retiming templates, their configurations and shared property
 * labels. Each static method fetches one fixed key from the resource bundle in this package
 * through NbBundle. Methods with parameters pass them on as message arguments, substituted into
 * the stored pattern in the order the parameters are declared.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.retiming;

import org.openide.util.NbBundle;

/**
 * Package-private, so only classes in this package, such as the templates, can call these methods.
 */
class Bundle {
    static String DelayEntryDepartureAmendmentTemplate_DN() {
        // NbBundle.getMessage searches Bundle.properties beside this class and throws
        // MissingResourceException if the key is absent, so renaming a key here means renaming it
        // in the properties file too.
        return NbBundle.getMessage(Bundle.class,
                "DelayEntryDepartureAmendmentTemplate_DN");
    }

    /**
     * The three arguments become message arguments {0}, {1} and {2}, in that order.
     */
    static String DelayEntryDepartureAmendmentTemplate_FS(Object Train_expression,Object Entry_expression,Object Offset) {
        return NbBundle.getMessage(Bundle.class, "DelayEntryDepartureAmendmentTemplate_FS", Train_expression, Entry_expression, Offset);
    }

    static String DelayEntryDepartureAmendmentTemplate_SD() {
        return NbBundle.getMessage(Bundle.class,
                "DelayEntryDepartureAmendmentTemplate_SD");
    }

    static String DelayEntireTrainAmendmentTemplate_DN() {
        return NbBundle.getMessage(Bundle.class,
                "DelayEntireTrainAmendmentTemplate_DN");
    }

    /**
     * Used by DelayEntireTrainAmendmentTemplate, with the train expression as {0} and an offset
     * already formatted by SecondsAsTime as {1}.
     */
    static String DelayEntireTrainAmendmentTemplate_FS(Object Train_expression,Object Offset) {
        return NbBundle.getMessage(Bundle.class, "DelayEntireTrainAmendmentTemplate_FS", Train_expression, Offset);
    }

    static String DelayEntireTrainAmendmentTemplate_SD() {
        return NbBundle.getMessage(Bundle.class,
                "DelayEntireTrainAmendmentTemplate_SD");
    }

    static String AnticipateEntireTrainAmendmentTemplate_DN() {
        return NbBundle.getMessage(Bundle.class,
                "AnticipateEntireTrainAmendmentTemplate_DN");
    }

    /**
     * Called from AnticipateEntireTrainAmendmentTemplate.getConfigurationDescription; the offset
     * arrives as a formatted string, not as the raw number.
     */
    static String AnticipateEntireTrainAmendmentTemplate_FS(Object Train_expression, Object Offset) {
        return NbBundle.getMessage(Bundle.class, "AnticipateEntireTrainAmendmentTemplate_FS", Train_expression, Offset);
    }

    static String AnticipateEntireTrainAmendmentTemplate_SD() {
        return NbBundle.getMessage(Bundle.class,
                "AnticipateEntireTrainAmendmentTemplate_SD");
    }

    /**
     * The key strings must match the properties file exactly, including the lowercase first letter
     * used by these configuration keys.
     */
    static String anticipateEntireTrainAmendmentConfiguration_BSD() {
        return NbBundle.getMessage(
                Bundle.class,
                "anticipateEntireTrainAmendmentConfiguration_BSD");
    }

    static String anticipateEntireTrainAmendmentConfiguration_DN() {
        return NbBundle.getMessage(Bundle.class,
                "anticipateEntireTrainAmendmentConfiguration_DN");
    }

    static String delayEntireTrainAmendmentConfiguration_BSD() {
        return NbBundle.getMessage(Bundle.class,
                "delayEntireTrainAmendmentConfiguration_BSD");
    }

    static String delayEntireTrainAmendmentConfiguration_DN() {
        return NbBundle.getMessage(Bundle.class,
                "delayEntireTrainAmendmentConfiguration_DN");
    }

    static String delayEntryDepartureAmendmentConfiguration_BSD() {
        return NbBundle.getMessage(Bundle.class,
                "delayEntryDepartureAmendmentConfiguration_BSD");
    }

    static String delayEntryDepartureAmendmentConfiguration_DN() {
        return NbBundle.getMessage(Bundle.class,
                "delayEntryDepartureAmendmentConfiguration_DN");
    }
    
    /**
     * Keys named after single properties rather than after a template, available to any class in
     * the package.
     */
    static String entryExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "entryExpression_DN");
    }

    static String entryExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "entryExpression_SD");
    }
    
    static String offset_DN() {
        return NbBundle.getMessage(Bundle.class, "offset_DN");
    }

    static String offset_SD() {
        return NbBundle.getMessage(Bundle.class, "offset_SD");
    }

    static String trainExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "trainExpression_DN");
    }

    static String trainExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "trainExpression_SD");
    }

    /**
     * The private constructor keeps the class a holder of static lookups only.
     */
    private Bundle() {
    }
}
