package com.cyrilia.trilogy;

import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Not thread-safe. All iterators share one inner iterator and one cache.
 */
public class MemoizingIterable<T> implements Iterable<T> {

    private final Iterable<T> inner;
    private final List<T> cache = new ArrayList<>();

    public MemoizingIterable(Iterable<T> inner) {
        this.inner = inner;
    }

    private Iterator<T> iterator;

    @Override
    public Iterator<T> iterator() {
        // The inner iterable is iterated at most once, and later calls continue it rather than
        // restarting it.
        if (iterator == null) {
            iterator = inner.iterator();
        }

        // Replay the cached elements, then keep caching those read from the shared inner iterator
        return Iterators.concat(
                cache.iterator(),
                new Iterator<T>() {
                    @Override
                    public boolean hasNext() {
                        return iterator.hasNext();
                    }

                    @Override
                    public T next() {
                        T next = iterator.next();
                        cache.add(next);
                        return next;
                    }

                });
    }

}
