/*
 * Maps each choice of events studied at a station to a fixed, read-only list of Event values; BOTH
 * expands to arrival then departure, and each of the others to one event.
 */
package com.cymelia.circolato.qualita;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The events a train list studies at its stations.
 */
public enum SelectedEvents {
    ARRIVAL(Event.ARRIVAL),
    DEPARTURE(Event.DEPARTURE),
    BOTH(Event.ARRIVAL, Event.DEPARTURE),
    STOP_TIME(Event.STOP_TIME);

    private final List<Event> events;

    SelectedEvents(Event... events) {
        this.events = Collections.unmodifiableList(Arrays.asList(events));
    }

    public List<Event> getEvents() {
        return events;
    }
}
