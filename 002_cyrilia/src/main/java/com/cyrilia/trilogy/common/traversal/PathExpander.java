package com.cyrilia.trilogy.common.traversal;

/**
 * Gives the relationships a traversal follows from the end node of a path.
 */
public interface PathExpander<N, R, S> {

    /**
     * The relationships returned are followed from path.endNode(); state can be read here and set
     * for the children.
     */
    Iterable<R> expand(Path<N, R> path, BranchState<S> state);

    /**
     * The expander that walks the same graph backwards.
     */
    PathExpander<N, R, S> reverse();
}
