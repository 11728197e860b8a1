/*
 * Filters paths in a vertex-and-edge traversal. A path is kept only when it reaches the target
 * joint without leaving the start joint's dispatcher station. Branches that leave the station or
 * dead-end are cut off early.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Evaluator;
import com.cyrilia.trilogy.common.traversal.Path;

import java.util.Objects;

class DispatcherAreaPathFinderEvaluator implements Evaluator<Vertex, Edge>{

    private final Joint toJoint;

    public DispatcherAreaPathFinderEvaluator(Joint toJoint) {
        this.toJoint = Objects.requireNonNull(toJoint);
    }

    @Override
    public Evaluation evaluate(Path<Vertex, Edge> path) {
        // A zero-length path holds only the start vertex. It is not a result, but traversal still
        // expands from it.
        if (path.length() == 0)
            return Evaluation.EXCLUDE_AND_CONTINUE;

        Vertex endNode = path.endNode();
        Joint  endJoint = endNode.getJoint();
        Vertex startNode = path.startNode();
        Joint  startJoint = startNode.getJoint();


        // Stations are compared by reference. A path entering a joint with no dispatcher station,
        // or a different one from the start's, is dropped and never extended.
        if (endJoint.getDispatcherStation() == null
                || endJoint.getDispatcherStation() != startJoint.getDispatcherStation()) {
            return Evaluation.EXCLUDE_AND_PRUNE;
        }

        // Once the target is reached, the path is returned and not extended past it.
        if (toJoint.equals(endJoint)) {
            return Evaluation.INCLUDE_AND_PRUNE;
        }

        Vertex endNodeOtherVertex = endNode.getOtherVertex();
        // Traversal goes on only if the end joint's opposite vertex has outgoing edges; otherwise
        // the branch is pruned.
        if (endNodeOtherVertex != null && !endNodeOtherVertex.getEdges().isEmpty())
            return Evaluation.EXCLUDE_AND_CONTINUE;

        return Evaluation.EXCLUDE_AND_PRUNE;
    }
}
