package com.cymelia.workingTimeTable;

/**
 * Formato del working timetable.
 */
public enum FormatType {
    DEFAULT,
    UK,
    QLR;

    /**
     * Il formato con il nome dato; DEFAULT se il nome e' nullo o sconosciuto.
     */
    public static FormatType get(String nome) {
        for (FormatType f : values()) {
            // The match is exact and case sensitive, and a null name matches nothing and yields
            // DEFAULT.
            if (f.name().equals(nome)) {
                return f;
            }
        }
        return DEFAULT;
    }
}
