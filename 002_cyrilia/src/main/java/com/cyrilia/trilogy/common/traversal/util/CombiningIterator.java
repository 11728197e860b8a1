/*
 * Chains iterators by prefetching: fetchNextOrNull draws from the current source and, once that
 * source is exhausted, moves on to the next non-empty one.
 */
package com.cyrilia.trilogy.common.traversal.util;

import java.util.Collections;
import java.util.Iterator;

/**
 * Combine multiple {@link Iterator}s into one {@link Iterator}
 */
public class CombiningIterator<T> extends PrefetchingIterator<T> {

    private Iterator<? extends Iterator<? extends T>> iterators;
    private Iterator<? extends T> currentIterator;

    public CombiningIterator(Iterable<? extends Iterator<? extends T>> iterators) {
        this.iterators = iterators.iterator();
    }

    /**
     * Primes the inherited prefetch state so that firstObject comes first and the elements of rest
     * follow; the empty source list means nothing follows rest.
     */
    public CombiningIterator(T firstObject, Iterator<T> rest) {
        this(Collections.emptyList());
        hasFetchedNext = true;
        nextObject = firstObject;
        currentIterator = rest;
    }

    @Override
    protected T fetchNextOrNull() {
        if (currentIterator == null || !currentIterator.hasNext()) {
            // Skips empty sources: with sources [], [], [x] the loop advances past both empty ones
            // and stops on the third.
            do {
                if (!iterators.hasNext()) {
                    break;
                }
                currentIterator = iterators.next();
            } while (!currentIterator.hasNext());
        }
        return (currentIterator != null && currentIterator.hasNext()) ?
                currentIterator.next() : null;
    }

    protected Iterator<? extends T> currentIterator() {
        return currentIterator;
    }
}
