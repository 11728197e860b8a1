/*
 * Path-search evaluator aimed at one vertex. The zero-length start path is skipped but extended, a
 * path ending at the target is returned and not extended, and all other paths are extended.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Evaluator;
import com.cyrilia.trilogy.common.traversal.Path;

import java.util.Objects;

/**
 * Returns the paths reaching the target vertex and stops there.
 */
class VertexToVertexPathFinderEvaluator implements Evaluator<Vertex, Edge> {

    private final Vertex toVertex;

    public VertexToVertexPathFinderEvaluator(Vertex toVertex) {
        this.toVertex = Objects.requireNonNull(toVertex);
    }

    @Override
    public Evaluation evaluate(Path<Vertex, Edge> path) {
        if (path.length() == 0) {
            return Evaluation.EXCLUDE_AND_CONTINUE;
        }
        // Pruning here means no returned path passes through the target and goes on.
        if (toVertex.equals(path.endNode())) {
            return Evaluation.INCLUDE_AND_PRUNE;
        }
        return Evaluation.EXCLUDE_AND_CONTINUE;
    }
}
