/*
 * Wraps an Iterable so that its elements are pulled from the source at most once, however often it
 * is iterated. One inner iterator is created on the first iterator call and shared by every
 * iterator handed out. Each element it yields goes into a shared cache that later iterators
 * replay.
 */
package com.cyrilia.trilogy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MemoizingIterable<T> implements Iterable<T> {

    private final Iterable<T> inner;
    private final List<T> cache = new ArrayList<>();

    public MemoizingIterable(Iterable<T> inner) {
        this.inner = inner;
    }

    private Iterator<T> iterator;

    @Override
    public Iterator<T> iterator() {
        if (iterator == null) {
            iterator = inner.iterator();
        }

        // Replay the cached elements, then keep caching those read from the shared inner iterator
        return new Iterator<T>() {
                    // Position in the shared cache; the element at this index is the next one
                    // returned.
                    private int index;

                    @Override
                    public boolean hasNext() {
                        return index < cache.size() || iterator.hasNext();
                    }

                    @Override
                    public T next() {
                        if (index < cache.size()) {
                            return cache.get(index++);
                        }
                        T next = iterator.next();
                        cache.add(next);
                        index++;
                        return next;
                    }

                };
    }

}
