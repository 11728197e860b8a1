/*
 * Traversal evaluator that stops each branch at the first vertex whose signal is an instance of
 * the requested type. It returns that path as a result. It skips the start vertex and abandons
 * branches longer than 100 edges. Signal uses it for searches both forward and in reverse.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Evaluator;
import com.cyrilia.trilogy.common.traversal.Path;

public class NextSignalEvaluator implements Evaluator<Vertex, Edge> {

    private final Class<? extends Signal> signalType;

    public NextSignalEvaluator(Class<? extends Signal> signalType) {
        this.signalType = signalType;
    }

    @Override
    public Evaluation evaluate(Path<Vertex, Edge> path) {
        if (path.length() == 0) {
            return Evaluation.EXCLUDE_AND_CONTINUE;
        }

        // Depth cap of 100 edges; longer branches are pruned with no result.
        if (path.length() > 100) { // Just in case . . .
            return Evaluation.EXCLUDE_AND_PRUNE;
        }

        // Vertices without a signal, or with a signal of another type, are passed through so the
        // search keeps going.
        if (path.endNode().getSignal() != null) {
            Signal endNodesignal = path.endNode().getSignal();
            if (signalType.isInstance(endNodesignal)) {
                return Evaluation.INCLUDE_AND_PRUNE;
            }
        }
        return Evaluation.EXCLUDE_AND_CONTINUE;
    }
}
