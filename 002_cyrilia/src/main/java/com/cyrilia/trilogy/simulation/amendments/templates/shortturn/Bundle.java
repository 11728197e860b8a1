/*
 * Looks up localized texts for the short-turn templates through NetBeans NbBundle. Each method
 * passes its own name as the key, so NbBundle reads the matching entry from the Bundle resource
 * beside this class. Methods with parameters pass their arguments on, and these fill the numbered
 * placeholders of the message in order. The class is package-private and cannot be instantiated,
 * so only code in this package calls it, and only through its static methods.
 */
package com.cyrilia.trilogy.simulation.amendments.templates.shortturn;

import org.openide.util.NbBundle;

class Bundle {

    static String ShortTurnAmendmentTemplate_DN() {
        return NbBundle.getMessage(Bundle.class, "ShortTurnAmendmentTemplate_DN");
    }

    /**
     * The three arguments fill placeholders 0, 1 and 2 of the message in the order given: inbound
     * train expression, entry expression and turnback platform.
     */
    static String ShortTurnAmendmentTemplate_FS(Object Inbound_train_expression, Object Entry_expression, Object Turnback_platform) {
        return NbBundle.getMessage(Bundle.class, "ShortTurnAmendmentTemplate_FS", Inbound_train_expression, Entry_expression, Turnback_platform);
    }

    static String ShortTurnAmendmentTemplate_SD() {
        return NbBundle.getMessage(Bundle.class, "ShortTurnAmendmentTemplate_SD");
    }

    static String ShortTurnWithEmptyMoveAmendmentTemplate_DN() {
        return NbBundle.getMessage(Bundle.class, "ShortTurnWithEmptyMoveAmendmentTemplate_DN");
    }

    /**
     * Same order as the plain short-turn form, but the third argument is a turnback move template
     * name, not a platform.
     */
    static String ShortTurnWithEmptyMoveAmendmentTemplate_FS(Object Inbound_train_expression, Object Entry_expression, Object Turnback_move_template_name) {
        return NbBundle.getMessage(Bundle.class, "ShortTurnWithEmptyMoveAmendmentTemplate_FS", Inbound_train_expression, Entry_expression, Turnback_move_template_name);
    }

    static String ShortTurnWithEmptyMoveAmendmentTemplate_SD() {
        return NbBundle.getMessage(Bundle.class, "ShortTurnWithEmptyMoveAmendmentTemplate_SD");
    }

    static String connectionTime_DN() {
        return NbBundle.getMessage(Bundle.class, "connectionTime_DN");
    }

    static String connectionTime_SD() {
        return NbBundle.getMessage(Bundle.class, "connectionTime_SD");
    }

    static String entryExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "entryExpression_DN");
    }

    static String entryExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "entryExpression_SD");
    }

    static String inboundTrainExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "inboundTrainExpression_DN");
    }

    static String inboundTrainExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "inboundTrainExpression_SD");
    }

    static String pivotExpression_DN() {
        return NbBundle.getMessage(Bundle.class, "pivotExpression_DN");
    }

    /**
     * Each key must exist in the resource file; renaming a method without renaming its key breaks
     * the lookup.
     */
    static String pivotExpression_NT() {
        return NbBundle.getMessage(Bundle.class, "pivotExpression_NT");
    }

    static String pivotExpression_SD() {
        return NbBundle.getMessage(Bundle.class, "pivotExpression_SD");
    }

    static String shortTurnAmendmentConfiguration_BSD() {
        return NbBundle.getMessage(Bundle.class, "shortTurnAmendmentConfiguration_BSD");
    }

    static String shortTurnAmendmentConfiguration_DN() {
        return NbBundle.getMessage(Bundle.class, "shortTurnAmendmentConfiguration_DN");
    }

    static String shortTurnConnectionTime_DN() {
        return NbBundle.getMessage(Bundle.class, "shortTurnConnectionTime_DN");
    }

    static String shortTurnConnectionTime_SD() {
        return NbBundle.getMessage(Bundle.class, "shortTurnConnectionTime_SD");
    }

    static String shortTurnWithEmptyMoveAmendmentConfiguration_BSD() {
        return NbBundle.getMessage(Bundle.class, "shortTurnWithEmptyMoveAmendmentConfiguration_BSD");
    }

    static String shortTurnWithEmptyMoveAmendmentConfiguration_DN() {
        return NbBundle.getMessage(Bundle.class, "shortTurnWithEmptyMoveAmendmentConfiguration_DN");
    }

    static String turnbackMoveTemplate_DN() {
        return NbBundle.getMessage(Bundle.class, "turnbackMoveTemplate_DN");
    }

    static String turnbackMoveTemplate_SD() {
        return NbBundle.getMessage(Bundle.class, "turnbackMoveTemplate_SD");
    }

    static String turnbackPlatform_DN() {
        return NbBundle.getMessage(Bundle.class, "turnbackPlatform_DN");
    }

    static String turnbackPlatform_SD() {
        return NbBundle.getMessage(Bundle.class, "turnbackPlatform_SD");
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private Bundle() {
    }
}
