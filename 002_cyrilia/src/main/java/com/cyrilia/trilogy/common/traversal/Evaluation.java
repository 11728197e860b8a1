package com.cyrilia.trilogy.common.traversal;

/**
 * What an evaluator decides for a path: whether it is a result (include) and whether the
 * traversal goes on beyond it (continue) or not (prune).
 */
public enum Evaluation {
    INCLUDE_AND_CONTINUE(true, true),
    INCLUDE_AND_PRUNE(true, false),
    EXCLUDE_AND_CONTINUE(false, true),
    EXCLUDE_AND_PRUNE(false, false);

    private final boolean includes;
    private final boolean continues;

    private Evaluation(boolean includes, boolean continues) {
        this.includes = includes;
        this.continues = continues;
    }

    public boolean includes() {
        return includes;
    }

    public boolean continues() {
        return continues;
    }

    /**
     * Maps the two flags to one of the four constants, e.g. of(false, true) gives
     * EXCLUDE_AND_CONTINUE.
     */
    public static Evaluation of(boolean includes, boolean continues) {
        return includes
                ? (continues ? INCLUDE_AND_CONTINUE : INCLUDE_AND_PRUNE)
                : (continues ? EXCLUDE_AND_CONTINUE : EXCLUDE_AND_PRUNE);
    }

    /**
     * The path is included; the traversal continues beyond it only if continues is true.
     */
    public static Evaluation ofContinues(boolean continues) {
        // Never excludes; use of for a path that should be excluded.
        return of(true, continues);
    }
}
