/*
 * Decides, for each path of a vertex/edge traversal, whether its end vertex holds the next signal
 * of a given type that is currently usable. A matching signal ends that branch and is returned. A
 * ConditionallyEnabledSignal that is disabled is treated like empty track, so the search goes past
 * it to the next candidate. It differs from NextSignalEvaluator only in that enabled check.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.common.traversal.Evaluation;
import com.cyrilia.trilogy.common.traversal.Evaluator;
import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.micro.model.items.signals.ConditionallyEnabledSignal;

public class NextEnabledSignalEvaluator implements Evaluator<Vertex, Edge> {

    /**
     * Filter on signal class; isInstance also accepts subclasses.
     */
    private final Class<? extends Signal> signalType;

    public NextEnabledSignalEvaluator(Class<? extends Signal> signalType) {
        this.signalType = signalType;
    }

    @Override
    public Evaluation evaluate(Path<Vertex, Edge> path) {
        // A zero-length path is just the start vertex, so the signal the search starts from is
        // never reported as its own successor.
        if (path.length() == 0) {
            return Evaluation.EXCLUDE_AND_CONTINUE;
        }

        // Hard depth cap: any branch longer than 100 edges is dropped without a result, which
        // bounds the search even if the graph loops.
        if (path.length() > 100) { // Just in case . . .
            return Evaluation.EXCLUDE_AND_PRUNE;
        }

        if (path.endNode().getSignal() != null) {
            Signal endNodesignal = path.endNode().getSignal();

            if (signalType.isInstance(endNodesignal)) {

                if (endNodesignal instanceof ConditionallyEnabledSignal) {
                    ConditionallyEnabledSignal conditionallyEnabledSignal = (ConditionallyEnabledSignal) endNodesignal;
                    // A disabled signal is skipped, but the branch is kept open so a later signal
                    // on the same line can still match.
                    if (!conditionallyEnabledSignal.isEnabled()) {
                        return Evaluation.EXCLUDE_AND_CONTINUE;
                    }
                }

                // First match on this branch is returned and nothing behind it is explored.
                return Evaluation.INCLUDE_AND_PRUNE;
            }
        }
        return Evaluation.EXCLUDE_AND_CONTINUE;
    }
}
