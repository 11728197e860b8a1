/*
 * Concatenates several iterables into one. Each call to iterator() asks every source, in stored
 * order, for a fresh iterator and passes them all to CombiningIterator, which yields the first
 * source's elements, then the second's, and so on.
 */
package com.cyrilia.trilogy.common.traversal.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Combine multiple {@link Iterable}s into one {@link Iterable}
 */
public class CombiningIterable<T> implements Iterable<T> {

    private final Iterable<Iterable<T>> iterables;

    public CombiningIterable(Iterable<Iterable<T>> iterables) {
        this.iterables = iterables;
    }

    public CombiningIterable(Iterable<T> iterable1, Iterable<T> iterable2) {
        // The fixed-arity constructors wrap their arguments in a fixed-size list, so sources are
        // read in argument order.
        this.iterables = Arrays.asList(iterable1, iterable2);
    }

    public CombiningIterable(Iterable<T> iterable1, Iterable<T> iterable2, Iterable<T> iterable3) {
        this.iterables = Arrays.asList(iterable1, iterable2, iterable3);
    }

    public CombiningIterable(Iterable<T> iterable1, Iterable<T> iterable2, Iterable<T> iterable3, Iterable<T> iterable4) {
        this.iterables = Arrays.asList(iterable1, iterable2, iterable3, iterable4);
    }

    @Override
    public Iterator<T> iterator() {
        final LinkedList<Iterator<T>> iterators = new LinkedList<>();
        for (final Iterable<T> iterable : this.iterables) {
            iterators.add(iterable.iterator());
        }
        return new CombiningIterator<>(iterators);
    }
}
