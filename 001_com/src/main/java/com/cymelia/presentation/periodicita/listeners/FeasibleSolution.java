package com.cymelia.presentation.periodicita.listeners;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The timing links of one set of route characteristics along a section of the train's path, as a
 * graph of the stations they join. The first section added gives the start of the graph.
 */
class FeasibleSolution {
    private final Origin origin;
    /**
     * LinkedHashMap, so getLinks lists edges in the order their nodes were first added.
     */
    private final Map<Station, Node2> nodes = new LinkedHashMap<>();
    private final List<TimingLink> links = new ArrayList<>();
    private Node2 start;

    FeasibleSolution(Origin origin) {
        this.origin = origin;
    }

    Origin getOrigin() {
        return origin;
    }

    /**
     * Adds the links of a leg from one stopping point to the next; passaggi holds the pass-through
     * stations of the leg by TIPLOC. Links whose ends are not stations of the leg are left out.
     */
    void addSection(Station from, Station to, Map<String, Station> passaggi, List<TimingLink> sectionLinks, boolean notFirst) {
        // The start moves to this leg's departure when notFirst is false, or when there is no
        // start yet.
        if (start == null || !notFirst)
            start = node(from);
        for (TimingLink link : sectionLinks) {
            // Ends are matched by TIPLOC: first the leg's from, then its to, then the pass-through
            // stations.
            Station departure = stationOf(link.getOriginLocation(), from, to, passaggi);
            Station arrival = stationOf(link.getDestinationLocation(), from, to, passaggi);
            // A link with an end outside the leg is neither drawn nor recorded.
            if (departure == null || arrival == null)
                continue;
            // node() keeps one Node2 per station, so legs that share a station join up in the
            // graph.
            new TimingEdge(node(departure), node(arrival), link.getViaLocation(), link.getMinTime()).attachToNodes();
            links.add(link);
        }
    }

    private Station stationOf(String tiploc, Station from, Station to, Map<String, Station> passaggi) {
        if (from.getLocation().getTiploc().equals(tiploc))
            return from;
        if (to.getLocation().getTiploc().equals(tiploc))
            return to;
        return passaggi.get(tiploc);
    }

    private Node2 node(Station station) {
        return nodes.computeIfAbsent(station, Node2::new);
    }

    boolean reaches(Station destination) {
        // True when the destination is the start itself, even with no edges.
        return start != null && (start.getStation().equals(destination) || start.leadsTo(destination));
    }

    /**
     * The best route of this solution to the destination, or null if there is none.
     */
    Route2 toRoute(Station destination, InterfacciaOrario timetable, TrenoRiferimento treno) {
        // With no section added there is no start, and so no route.
        return start == null ? null : new PathFinder(start, timetable, treno).findRoute(origin, destination);
    }

    boolean contains(TimingLink link) {
        // Matches by ends, via and route info, not by identity.
        for (TimingLink l : links)
            if (same(l, link))
                return true;
        return false;
    }

    /**
     * The links of the solution, built from its edges with its route characteristics.
     */
    List<TimingLink> getLinks(InterfacciaOrario timetable, TrenoRiferimento treno, int lingua) {
        List<TimingLink> result = new ArrayList<>();
        // Rebuilt on every call from the edges, not taken from the stored links.
        for (Node2 node : nodes.values())
            for (TimingEdge edge : node.getOutgoingEdges())
                result.add(edge.toTimingLink(origin, timetable, treno, lingua));
        return result;
    }

    /**
     * The links of the solution between the same two locations as the given one.
     */
    List<TimingLink> getAlternativeLinks(InterfacciaOrario timetable, TrenoRiferimento treno, int lingua, TimingLink link) {
        List<TimingLink> result = new ArrayList<>();
        // Only the origin and destination are compared; via and route info may differ.
        for (TimingLink l : getLinks(timetable, treno, lingua))
            if (l.getOriginLocation().equals(link.getOriginLocation()) && l.getDestinationLocation().equals(link.getDestinationLocation()))
                result.add(l);
        return result;
    }

    private static boolean same(TimingLink a, TimingLink b) {
        // Vias are compared with Objects.equals, so two null vias match.
        return a.getOriginLocation().equals(b.getOriginLocation()) && a.getDestinationLocation().equals(b.getDestinationLocation())
                && Objects.equals(a.getViaLocation(), b.getViaLocation()) && a.toRouteInfo().equals(b.toRouteInfo());
    }
}
