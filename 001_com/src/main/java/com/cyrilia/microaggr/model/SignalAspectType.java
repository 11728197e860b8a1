package com.cyrilia.microaggr.model;

/** The types of signal aspects.
 * 
 */
public enum SignalAspectType {
    /**
     * The parser upper-cases its input, so the constant names must stay all upper-case.
     */
    STOP, PROCEED, APPROACH;

    /** Builds a new signal aspect type from a string.
     * 
     * @param s A string representation of the signal aspect type.
     * @return The signal aspect type corresponding to the string.
     */
    public static SignalAspectType parseString(String s) {
        // Any case of the name is accepted; an unknown name throws IllegalArgumentException and a
        // null string throws NullPointerException. toUpperCase uses the default locale.
        return valueOf(s.toUpperCase());
    }
}
