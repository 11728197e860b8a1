package com.cyrilia.trilogy.common.traversal;

/**
 * Stops a traversal at a fixed depth, so that it ends even when nothing else bounds it.
 */
public final class HardLimitEvaluator<N, R> implements Evaluator<N, R> {

    public static final int DEFAULT_LIMIT = 100;

    private final int limit;

    public HardLimitEvaluator(int limit) {
        this.limit = limit;
    }

    public static <N, R> HardLimitEvaluator<N, R> withDefaultLimit() {
        return new HardLimitEvaluator<>(DEFAULT_LIMIT);
    }

    @Override
    public Evaluation evaluate(Path<N, R> path) {
        // Every path is included; with limit 100, paths of length 100 are kept but not expanded.
        return Evaluation.ofContinues(path.length() < limit);
    }
}
