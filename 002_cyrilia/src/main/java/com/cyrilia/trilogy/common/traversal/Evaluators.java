package com.cyrilia.trilogy.common.traversal;

import java.util.Objects;

public final class Evaluators {

    private Evaluators() {
    }

    /**
     * Excludes the paths shorter than depth.
     */
    public static <N, R> Evaluator<N, R> fromDepth(int depth) {
        // Shorter paths are still followed so that deeper ones can be reached; fromDepth(2) skips
        // lengths 0 and 1.
        return path -> path.length() < depth ? Evaluation.EXCLUDE_AND_CONTINUE : Evaluation.INCLUDE_AND_CONTINUE;
    }

    /**
     * Excludes the paths shorter than depth and lets the evaluator decide for the others.
     */
    public static <N, R> Evaluator<N, R> fromDepth(int depth, Evaluator<N, R> evaluator) {
        return path -> path.length() < depth ? Evaluation.EXCLUDE_AND_CONTINUE : evaluator.evaluate(path);
    }

    /**
     * Goes no deeper than depth.
     */
    public static <N, R> Evaluator<N, R> toDepth(int depth) {
        // toDepth(2) includes lengths 0 to 2 and expands only the paths of length 0 and 1.
        return path -> Evaluation.ofContinues(path.length() < depth);
    }

    /**
     * Includes the paths whose length is between minDepth and maxDepth, and goes no deeper.
     */
    public static <N, R> Evaluator<N, R> includingDepths(int minDepth, int maxDepth) {
        // includingDepths(1, 3): length 0 is excluded, lengths 1 to 3 are included, and nothing
        // beyond length 3 is expanded.
        return path -> Evaluation.of(path.length() >= minDepth && path.length() <= maxDepth,
                path.length() < maxDepth);
    }

    /**
     * Includes the paths ending at node and goes no further along them; other paths are
     * excluded and followed.
     */
    public static <N, R> Evaluator<N, R> pruneWhereEndNodeIs(N node) {
        // The cast selects the Predicate overload; Objects.equals allows node to be null.
        return pruneWhereEndNodeIs((Predicate<N>) endNode -> Objects.equals(node, endNode));
    }

    /**
     * Includes the paths whose end node matches and goes no further along them; other paths are
     * excluded and followed.
     */
    public static <N, R> Evaluator<N, R> pruneWhereEndNodeIs(Predicate<? super N> predicate) {
        return path -> predicate.accept(path.endNode()) ? Evaluation.INCLUDE_AND_PRUNE : Evaluation.EXCLUDE_AND_CONTINUE;
    }
}
