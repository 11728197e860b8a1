/*
 * Traversal evaluator that looks for paths from a start vertex to one target Joint. A branch
 * succeeds when it reaches the target. It is dropped when it enters a track joint of a different
 * macro station that has exit signals. It also stops at dead ends. It continues only while the far
 * side of the current joint still has edges to follow.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Evaluator;
import com.cyrilia.trilogy.common.traversal.Path;

import java.util.Objects;

class PathFinderEvaluator implements Evaluator<Vertex, Edge> {

    private final Joint toJoint;

    public PathFinderEvaluator(Joint toJoint) {
        // Target is mandatory; a null joint fails here rather than inside evaluate.
        this.toJoint = Objects.requireNonNull(toJoint);
    }

    @Override
    public Evaluation evaluate(Path<Vertex, Edge> path) {
        if (path.length() == 0) {
            return Evaluation.EXCLUDE_AND_CONTINUE;
        }

        Vertex endNode = path.endNode();
        Joint endJoint = endNode.getJoint();

        // Tested before the station check, so a target joint inside another station is still
        // reachable.
        if (toJoint.equals(endJoint)) {
            return Evaluation.INCLUDE_AND_PRUNE;
        }

        // Macro stations are compared by reference. Example: a path entering a track joint of
        // station B while looking for a joint of station A stops here only if B has exit signals;
        // otherwise it may run through B.
        if (endJoint instanceof MicroStationTrackJoint
                && endJoint.getMacroStation() != toJoint.getMacroStation()
                && endJoint.getMacroStation().hasExitSignals()) {
            return Evaluation.EXCLUDE_AND_PRUNE;
        }

        // Continue only when the joint's other vertex exists and has at least one edge; otherwise
        // the branch is a dead end and is pruned.
        Vertex endNodeOtherVertex = endNode.getOtherVertex();
        if (endNodeOtherVertex != null && !endNodeOtherVertex.getEdges().isEmpty()) {
            return Evaluation.EXCLUDE_AND_CONTINUE;
        }

        return Evaluation.EXCLUDE_AND_PRUNE;
    }
}
