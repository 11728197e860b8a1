package com.cyrilia.trilogy.common.traversal;

/**
 * An evaluator that also reads and sets the branch state.
 */
public interface PathEvaluator<N, R, S> {

    /**
     * state lets the evaluator pass a value down to the children of the path.
     */
    Evaluation evaluate(Path<N, R> path, BranchState<S> state);

    /**
     * Base class for path evaluators.
     */
    public abstract static class Adapter<N, R, S> implements PathEvaluator<N, R, S> {
    }
}
