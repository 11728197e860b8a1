/*
 * Wraps one Station as a graph vertex with two growable edge lists. Callers add an edge to each
 * side separately, so a TimingEdge appears in its arrival node's incoming list only if that add is
 * also made. leadsTo walks outgoing edges depth-first to test reachability.
 */
package com.cymelia.presentation.periodicita.listeners;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A station in the graph of a feasible solution, with the timing edges leaving and reaching it.
 */
class Node2 {
    private final Station station;
    /**
     * The getters hand out these live lists, so a caller holding one can change the graph
     * directly.
     */
    private final List<TimingEdge> outgoing = new ArrayList<>();
    private final List<TimingEdge> incoming = new ArrayList<>();

    Node2(Station station) {
        this.station = station;
    }

    Station getStation() {
        return station;
    }

    /**
     * Same value as getStation.
     */
    Station getStop() {
        return station;
    }

    List<TimingEdge> getOutgoingEdges() {
        return outgoing;
    }

    List<TimingEdge> getIncomingEdges() {
        return incoming;
    }

    void addOutgoingEdge(TimingEdge edge) {
        outgoing.add(edge);
    }

    void addIncomingEdge(TimingEdge edge) {
        incoming.add(edge);
    }

    /**
     * Whether some chain of outgoing edges reaches the station.
     */
    boolean leadsTo(Station destination) {
        return leadsTo(destination, new HashSet<>());
    }

    private boolean leadsTo(Station destination, Set<Node2> visited) {
        // The set shared across the whole walk expands each node at most once per query, so a loop
        // such as A→B→A ends instead of recursing forever.
        if (!visited.add(this))
            return false;
        for (TimingEdge edge : outgoing) {
            // The arrival station is tested before recursing, so a direct edge answers at once;
            // this node's own station counts only if an edge leads back to it.
            if (edge.getArrivalNode().getStation().equals(destination) || edge.getArrivalNode().leadsTo(destination, visited))
                return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "Node2{" + station + "}";
    }
}
