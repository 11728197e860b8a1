/*
 * Decides which edges a traversal may follow next across a two-vertex item. From the vertex where
 * the path ends, it crosses to the paired vertex and filters that vertex's edges. The filter
 * depends on whether the path arrived on the incoming vertex's first edge, and on the
 * isDoubleSwitch and isPointMachine flags. reverse() hands back DoubleVertexReverseGraphExpander,
 * which applies the same rules from the opposite side.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.common.traversal.BranchState;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.common.traversal.PathExpander;

import java.util.Collections;

public class DoubleVertexGraphExpander<STATE> implements PathExpander<Vertex, Edge, STATE> {

    /**
     * The class holds no fields, so this single instance can serve every traversal regardless of
     * the state type.
     */
    public static final DoubleVertexGraphExpander<Object> INSTANCE = new DoubleVertexGraphExpander<>();

    @Override
    public Iterable<Edge> expand(Path<Vertex, Edge> path, BranchState<STATE> state) {
        final Vertex incomingVertex = path.endNode();
        final Edge incomingEdge = path.lastRelationship();
        final Vertex outgoingVertex = incomingVertex.getOtherVertex();

        if (outgoingVertex.getEdges().isEmpty()) {
            return Collections.emptySet();
        }

        // A path with no relationship has only its start vertex, so every edge on the far side is
        // open.
        if (incomingEdge == null) {
            return outgoingVertex.getEdges();
        }

        // Arriving on the first edge counts as straight. For example, with incoming edges [e0,
        // e1], arriving on e0 is straight and arriving on e1 is not.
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
                // Guava returns a lazy view of every edge after the first. For edges [e0, e1, e2]
                // it yields e1 and e2.
                return Iterables.skip(outgoingVertex.getEdges(), 1);
            } else {
                return Collections.emptySet();
            }
        }
    }

    @Override
    public PathExpander<Vertex, Edge, STATE> reverse() {
        return new DoubleVertexReverseGraphExpander<>();
    }

}
