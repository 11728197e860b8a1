package com.cyrilia.trilogy.macro.train;

/**
 * Arrival and departure events for timetable constraint entries.
 *
 */
public enum MacroTrainsTimetableConstraintEvent {

    /**
     * Arrival event.
     */
    ARRIVAL,
    /**
     * Departure event
     */
    DEPARTURE;
}
