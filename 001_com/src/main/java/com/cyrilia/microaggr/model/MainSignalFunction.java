package com.cyrilia.microaggr.model;

/** The functions of a main signal, as written in the imported signals files; NONE for a virtual
 * signal.
 */
public enum MainSignalFunction {
    MAIN, HOME, EXIT, BLOCK, REPEATER, NONE;

    /** Builds a signal function from a string, in any case.
     *
     * @param s A string representation of the signal function.
     * @return The signal function corresponding to the string.
     */
    public static MainSignalFunction parseString(String s) {
        // Surrounding spaces are ignored. An unknown name throws IllegalArgumentException, and
        // null throws NullPointerException.
        return valueOf(s.trim().toUpperCase());
    }
}
