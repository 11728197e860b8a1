package com.cymelia.presentation.periodicita.listeners;

/**
 * Which name of a location is matched against the timetable: its TIPLOC code or its full name.
 */
public enum Journey {
    /**
     * These are passed as the matching mode through SrtTableModel.setSolution to
     * Itinerary.applyRoute.
     */
    TIPLOC, NAME
}
