/*
 * Wraps an iterator so that elements already read can be replayed from the start. Each value
 * pulled from the inner iterator is appended to a shared list. rewind rebuilds the current
 * iterator as that list followed by a lazy tail that keeps reading the inner iterator.
 */
package com.cyrilia.trilogy.simulator.interlocking.routeclasses;

import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Simulates rewinding an iterator backwards.
 * <p>Implementation details: this can only rewind within the "known" elements (the consumed elements)
 * and no "future" iteration occurs.</p>
 */
public class RewindableIterator<T> implements Iterator<T> {
    private final Iterator<T> inner;
    /**
     * Holds every element taken from inner so far, in order; it grows only inside computeNext.
     */
    private final List<T> consumed;
    private Iterator<T> it;

    public RewindableIterator(Iterator<T> inner) {
        this.inner = inner;
        this.consumed = new ArrayList<>();
        this.it = createIterator();
    }

    private Iterator<T> createIterator() {
        return Iterators.concat(
                consumed.iterator(),
                new AbstractIterator<T>() {
                    @Override
                    protected T computeNext() {
                        if (!inner.hasNext())
                            return endOfData();
                        else {
                            T value = inner.next();
                            consumed.add(value);
                            return value;
                        }
                    }
                }
        );
    }

    /**
     * Example: with inner a, b, c, after next has returned a and b, a rewind makes the following
     * calls return a, b, then c.
     */
    public void rewind() {
        this.it = createIterator();
    }

    @Override
    public boolean hasNext() {
        return it.hasNext();
    }

    @Override
    public T next() {
        return it.next();
    }
}
