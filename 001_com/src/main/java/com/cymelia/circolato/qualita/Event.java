package com.cymelia.circolato.qualita;

/**
 * The running event studied at a station: arrival, departure or stop time.
 */
public enum Event {
    /**
     * Each abbreviation is a single letter, distinct per event.
     */
    ARRIVAL("A"),
    DEPARTURE("D"),
    STOP_TIME("S");

    private final String abbreviation;

    Event(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getAbbreviation() {
        return abbreviation;
    }
}
