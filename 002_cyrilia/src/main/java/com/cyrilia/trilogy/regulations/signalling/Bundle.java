/*
 * Static accessors for localized strings used by signal functions and signal types. Each method
 * returns the message whose key is the method's own name, looked up with NbBundle.getMessage in
 * the resource bundle belonging to this class's package. NbBundle.getMessage throws
 * MissingResourceException when a key is absent.
 */
package com.cyrilia.trilogy.regulations.signalling;

import org.openide.util.NbBundle;

class Bundle {
    /**
     * Accessors prefixed SignalFunction_ serve labels for signal functions.
     */
    static String SignalFunction_BLOCK() {
        return NbBundle.getMessage(Bundle.class, "SignalFunction_BLOCK");
    }
    static String SignalFunction_DISTANT() {
        return NbBundle.getMessage(Bundle.class, "SignalFunction_DISTANT");
    }
    static String SignalFunction_EXIT() {
        return NbBundle.getMessage(Bundle.class, "SignalFunction_EXIT");
    }
    static String SignalFunction_HOME() {
        return NbBundle.getMessage(Bundle.class, "SignalFunction_HOME");
    }
    static String SignalFunction_REPEATER() {
        return NbBundle.getMessage(Bundle.class, "SignalFunction_REPEATER");
    }
    /**
     * Accessors prefixed SignalType_ serve labels for signal types.
     */
    static String SignalType_BUFFER_STOP() {
        return NbBundle.getMessage(Bundle.class, "SignalType_BUFFER_STOP");
    }
    static String SignalType_COMBINED_3_ASPECT() {
        return NbBundle.getMessage(Bundle.class, "SignalType_COMBINED_3_ASPECT");
    }
    static String SignalType_COMBINED_4_ASPECT() {
        return NbBundle.getMessage(Bundle.class, "SignalType_COMBINED_4_ASPECT");
    }
    static String SignalType_DISTANT() {
        return NbBundle.getMessage(Bundle.class, "SignalType_DISTANT");
    }
    static String SignalType_DISTANT_3_ASPECT() {
        return NbBundle.getMessage(Bundle.class, "SignalType_DISTANT_3_ASPECT");
    }
    static String SignalType_LIMIT_OF_SHUNT() {
        return NbBundle.getMessage(Bundle.class, "SignalType_LIMIT_OF_SHUNT");
    }
    static String SignalType_MAIN_2_ASPECT() {
        return NbBundle.getMessage(Bundle.class, "SignalType_MAIN_2_ASPECT");
    }
    static String SignalType_REPEATER_2_ASPECT() {
        return NbBundle.getMessage(Bundle.class, "SignalType_REPEATER_2_ASPECT");
    }
    static String SignalType_REPEATER_3_ASPECT() {
        return NbBundle.getMessage(Bundle.class, "SignalType_REPEATER_3_ASPECT");
    }
    static String SignalType_SHUNT_2_ASPECT() {
        return NbBundle.getMessage(Bundle.class, "SignalType_SHUNT_2_ASPECT");
    }
    static String SignalType_STARTER() {
        return NbBundle.getMessage(Bundle.class, "SignalType_STARTER");
    }
    /**
     * The private constructor keeps this holder of static methods from being instantiated.
     */
    private Bundle() {
    }
}
