/*
 * Mirrors DoubleVertexGraphExpander for traversals that run backwards. The vertex the path ends on
 * is treated as the outgoing side, and its paired vertex is treated as the incoming side. The
 * straight-or-diverging checks then run against that paired vertex. reverse() returns a new
 * forward expander.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.common.traversal.BranchState;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.common.traversal.PathExpander;

import java.util.Collections;

public class DoubleVertexReverseGraphExpander<STATE> implements PathExpander<Vertex, Edge, STATE> {

    @Override
    public Iterable<Edge> expand(Path<Vertex, Edge> path, BranchState<STATE> state) {
        // The roles are swapped relative to the forward expander: the end node supplies the
        // candidate edges, and its paired vertex supplies the arrival checks.
        final Vertex outgoingVertex = path.endNode();
        final Vertex incomingVertex = outgoingVertex.getOtherVertex();
        final Edge incomingEdge = path.lastRelationship();

        if (outgoingVertex.getEdges().isEmpty()) {
            return Collections.emptySet();
        }

        if (incomingEdge == null) {
            return outgoingVertex.getEdges();
        }

        // The last relationship is tested against the paired vertex's first edge, not against the
        // end node's edges.
        boolean straightIncoming = incomingVertex.isFirstEdge(incomingEdge);
        boolean incomingPointMachine = !incomingVertex.isDoubleSwitch() || incomingVertex.isPointMachine();
        boolean outgointPointMachine = !incomingVertex.isDoubleSwitch() || outgoingVertex.isPointMachine();

        if (straightIncoming) {
            if (outgointPointMachine) {
                return outgoingVertex.getEdges();
            } else {
                return Collections.singleton(outgoingVertex.getFirstEdge());
            }
        } else {
            if (incomingPointMachine) {
                return outgoingVertex.getEdges();
            } else if (outgoingVertex.getEdges().size() > 1) {
                // Unlike the forward expander, only the second edge is returned. For edges [e0,
                // e1, e2] the result is e1 alone, and e2 is never offered.
                return Collections.singleton(outgoingVertex.getEdges().get(1));
            } else {
                return Collections.emptySet();
            }
        }
    }

    @Override
    public PathExpander<Vertex, Edge, STATE> reverse() {
        return new DoubleVertexGraphExpander<>();
    }

}
