package com.cyrilia.trilogy.common.traversal;

import java.util.Iterator;

/**
 * The paths a traversal reaches from a start node. Each iteration runs the traversal again.
 */
public final class Traverser<N, R> implements Iterable<Path<N, R>> {

    private final TraversalDescription<N, R> description;
    private final N startNode;

    Traverser(TraversalDescription<N, R> description, N startNode) {
        this.description = description;
        this.startNode = startNode;
    }

    @Override
    public Iterator<Path<N, R>> iterator() {
        // Each call starts a new traversal, so evaluators, lookups and the initial state supplier
        // run again.
        return description.iterator(startNode);
    }
}
