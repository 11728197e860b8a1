package com.cyrilia.trilogy.simulation.amendments.templates.connections;

import org.openide.util.NbBundle;

/**
 * Typed accessors for the localized message keys of this package. Each method looks up its key in
 * the package resource bundle, and the arguments fill the numbered placeholders in the message.
 */
class Bundle {

    /**
     * @return The value associated with key <code>CancelConnectionAmendmentTemplate_DN</code>.
     */
    static String CancelConnectionAmendmentTemplate_DN() {
        return NbBundle.getMessage(Bundle.class, "CancelConnectionAmendmentTemplate_DN");
    }
    /**
     * @param inboundTrainExpression {@code {0}} in resource value.
     * @return The value associated with key <code>CancelConnectionAmendmentTemplate_FS</code>.
     */
    static String CancelConnectionAmendmentTemplate_FS(Object inboundTrainExpression) {
        // The inbound train expression fills placeholder {0}.
        return NbBundle.getMessage(Bundle.class, "CancelConnectionAmendmentTemplate_FS", inboundTrainExpression);
    }
    /**
     * @return The value associated with key <code>CancelConnectionAmendmentTemplate_SD</code>.
     */
    static String CancelConnectionAmendmentTemplate_SD() {
        return NbBundle.getMessage(Bundle.class, "CancelConnectionAmendmentTemplate_SD");
    }
    /**
     * @return The value associated with key <code>CreateConnectionAmendmentTemplate_DN</code>.
     */
    static String CreateConnectionAmendmentTemplate_DN() {
        return NbBundle.getMessage(Bundle.class, "CreateConnectionAmendmentTemplate_DN");
    }
    /**
     * @param inboundTrainExpression {@code {0}} in resource value.
     * @param outboundTrainExpression {@code {1}} in resource value.
     * @return The value associated with key <code>CreateConnectionAmendmentTemplate_FS</code>.
     */
    static String CreateConnectionAmendmentTemplate_FS(Object inboundTrainExpression, Object outboundTrainExpression) {
        // The inbound expression fills {0} and the outbound expression fills {1}, so the argument
        // order must match the resource text.
        return NbBundle.getMessage(Bundle.class, "CreateConnectionAmendmentTemplate_FS", inboundTrainExpression, outboundTrainExpression);
    }
    /**
     * @return The value associated with key <code>CreateConnectionAmendmentTemplate_SD</code>.
     */
    static String CreateConnectionAmendmentTemplate_SD() {
        return NbBundle.getMessage(Bundle.class, "CreateConnectionAmendmentTemplate_SD");
    }
    /**
     * @return The value associated with key <code>cancelConnectionAmendmentConfiguration_BSD</code>.
     */
    static String cancelConnectionAmendmentConfiguration_BSD() {
        return NbBundle.getMessage(Bundle.class, "cancelConnectionAmendmentConfiguration_BSD");
    }
    /**
     * @return The value associated with key <code>cancelConnectionAmendmentConfiguration_DN</code>.
     */
    static String cancelConnectionAmendmentConfiguration_DN() {
        return NbBundle.getMessage(Bundle.class, "cancelConnectionAmendmentConfiguration_DN");
    }
    /**
     * @return The value associated with key <code>createConnectionAmendmentConfiguration_BSD</code>.
     */
    static String createConnectionAmendmentConfiguration_BSD() {
        return NbBundle.getMessage(Bundle.class, "createConnectionAmendmentConfiguration_BSD");
    }
    /**
     * @return The value associated with key <code>createConnectionAmendmentConfiguration_DN</code>.
     */
    static String createConnectionAmendmentConfiguration_DN() {
        return NbBundle.getMessage(Bundle.class, "createConnectionAmendmentConfiguration_DN");
    }
    /**
     * @return The value associated with key <code>entryExpression_DN</code>.
     */
    static String entryExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "entryExpression_DN");
    }
    /**
     * @return The value associated with key <code>entryExpression_SD</code>.
     */
    static String entryExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "entryExpression_SD");
    }
    /**
     * @return The value associated with key <code>inboundTrainExpression_DN</code>.
     */
    static String inboundTrainExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "inboundTrainExpression_DN");
    }
    /**
     * @return The value associated with key <code>inboundTrainExpression_SD</code>.
     */
    static String inboundTrainExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "inboundTrainExpression_SD");
    }
    /**
     * @return The value associated with key <code>minMinimumConnectionTime_DN</code>.
     */
    static String minMinimumConnectionTime_DN() {
        return NbBundle.getMessage(Bundle.class, "minMinimumConnectionTime_DN");
    }
    /**
     * @return The value associated with key <code>minMinimumConnectionTime_SD</code>.
     */
    static String minMinimumConnectionTime_SD() {
        return NbBundle.getMessage(Bundle.class, "minMinimumConnectionTime_SD");
    }
    /**
     * @return The value associated with key <code>outboundTrainExpression_DN</code>.
     */
    static String outboundTrainExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "outboundTrainExpression_DN");
    }
    /**
     * @return The value associated with key <code>outboundTrainExpression_SD</code>.
     */
    static String outboundTrainExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "outboundTrainExpression_SD");
    }

    /**
     * Holds static methods only, so it is never instantiated.
     */
    private Bundle() {
    }
}
