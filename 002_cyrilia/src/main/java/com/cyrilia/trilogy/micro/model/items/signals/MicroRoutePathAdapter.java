/*
 * Flattens a path over routes into a path over single micro routes, entirely in the constructor.
 * Each MicroPath expands into its micro routes, and any other route is cast to MicroRoute. The
 * nodes list holds the start signal followed by each micro route's ending signal, so it always has
 * one more entry than the relationships list. Every accessor reads these two lists.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.google.common.collect.Lists;
import com.cyrilia.trilogy.common.traversal.Identifiable;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.micro.model.MicroPath;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Shows a path over routes and micro paths as the path over the single micro routes they are
 * made of.
 */
class MicroRoutePathAdapter implements Path<StopSignal, MicroRoute> {

    private final StopSignal startNode;
    private final List<MicroRoute> relationships = new ArrayList<>();
    private final List<StopSignal> nodes = new ArrayList<>();

    MicroRoutePathAdapter(Path<StopSignal, Route> path) {
        startNode = path.startNode();
        nodes.add(startNode);
        for (Route route : path.relationships()) {
            // A route that is neither a MicroPath nor a MicroRoute makes the cast throw
            // ClassCastException.
            List<MicroRoute> microRoutes = route instanceof MicroPath
                    ? ((MicroPath) route).getMicroRoutes() : Collections.singletonList((MicroRoute) route);
            for (MicroRoute microRoute : microRoutes) {
                relationships.add(microRoute);
                // Nodes come from each micro route's ending signal, so signals inside a MicroPath
                // also appear as nodes.
                nodes.add(microRoute.getEndingSignal());
            }
        }
    }

    @Override
    public StopSignal startNode() {
        return startNode;
    }

    @Override
    public StopSignal endNode() {
        // Never fails, because the start node is always added; a zero-length path ends at its
        // start.
        return nodes.get(nodes.size() - 1);
    }

    @Override
    public MicroRoute lastRelationship() {
        // Null for a zero-length path.
        return relationships.isEmpty() ? null : relationships.get(relationships.size() - 1);
    }

    @Override
    public Iterable<MicroRoute> relationships() {
        return relationships;
    }

    @Override
    public Iterable<MicroRoute> reverseRelationships() {
        // Lists.reverse returns a reversed view of the list, not a copy.
        return Lists.reverse(relationships);
    }

    @Override
    public Iterable<StopSignal> nodes() {
        return nodes;
    }

    @Override
    public Iterable<StopSignal> reverseNodes() {
        return Lists.reverse(nodes);
    }

    @Override
    public int length() {
        return relationships.size();
    }

    /**
     * Nodes and relationships in turn, starting and ending with a node.
     */
    @Override
    public Iterator<Identifiable> iterator() {
        // Example: start S0, micro routes R1 to S1 and R2 to S2 give S0, R1, S1, R2, S2; the list
        // is built afresh on each call.
        List<Identifiable> elements = new ArrayList<>();
        elements.add(nodes.get(0));
        for (int i = 0; i < relationships.size(); i++) {
            elements.add(relationships.get(i));
            elements.add(nodes.get(i + 1));
        }
        return elements.iterator();
    }

    @Override
    public String toString() {
        return nodes.toString();
    }
}
