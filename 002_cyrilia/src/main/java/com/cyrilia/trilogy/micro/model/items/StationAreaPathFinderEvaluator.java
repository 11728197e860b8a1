/*
 * Guides a path search toward toJoint within the station of the joint where the path starts. The
 * empty start path is skipped but extended. A path reaching the target is kept and not extended. A
 * path that reaches another station is dropped. Any other path is extended only when the end
 * vertex's other vertex has edges.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Evaluator;
import com.cyrilia.trilogy.common.traversal.Path;

import java.util.Objects;

/**
 * Searches for toJoint without leaving the station area of the joint the path starts from.
 */
class StationAreaPathFinderEvaluator implements Evaluator<Vertex, Edge> {

    private final Joint toJoint;

    public StationAreaPathFinderEvaluator(Joint toJoint) {
        this.toJoint = Objects.requireNonNull(toJoint);
    }

    @Override
    public Evaluation evaluate(Path<Vertex, Edge> path) {
        // The zero-length path is only the starting point, never a result.
        if (path.length() == 0) {
            return Evaluation.EXCLUDE_AND_CONTINUE;
        }

        Joint endJoint = path.endNode().getJoint();
        if (toJoint.equals(endJoint)) {
            return Evaluation.INCLUDE_AND_PRUNE;
        }

        // Stations are compared by identity, and null on both sides counts as the same area.
        if (endJoint.getMacroStation() != path.startNode().getJoint().getMacroStation()) {
            return Evaluation.EXCLUDE_AND_PRUNE;
        }

        Vertex endNodeOtherVertex = path.endNode().getOtherVertex();
        // A dead end, with no other vertex or no edges on it, cannot lead to the target and is
        // cut.
        if (endNodeOtherVertex != null && !endNodeOtherVertex.getEdges().isEmpty()) {
            return Evaluation.EXCLUDE_AND_CONTINUE;
        }
        return Evaluation.EXCLUDE_AND_PRUNE;
    }
}
