/*
 * Holds an ordered list of integer stops, a count and two int values, next to the exporter that
 * owns it.
 */
package com.cymelia.railml;

import java.util.LinkedList;

class StopSequence {
    LinkedList<Integer> stops;
    int count;
    int first;
    int second;

    StopSequence(final RailmlExporter owner) {
        this.owner = owner;
        this.stops = new LinkedList<>();
    }

    final RailmlExporter owner;
}
