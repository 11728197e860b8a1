package com.cymelia.format;

/**
 * Interface for an object which formats/parses integers into a specified format.
 *
 */
public interface TimeFormat
{
    /** Parses a testo into it's integeral constituent.
     * 
     * @param testo The input testo to parse.
     * @return The integer represented by the input testo, or null if the input testo was invalid.
     */
     Integer parse(String testo);
    
    /** Formats an long into a string representing this object.
     * 
     * @param intervallo Input long to format.
     * @return The formatted long.
     */
    String format(long intervallo);
    
    /**
     * Placeholder text shown when there is no value.
     */
    String emptyText();
    /**
     * Placeholder text shown when the value cannot be determined.
     */
    String unknownText();

    default Integer toSecondi(String testo) { return parse(testo); }

    default String formatEmpty() { return emptyText(); }

    default String emptyTime() { return emptyText(); }

    default String formatNotApplicable() { return unknownText(); }
}
