/*
 * Every call to iterator opens a new iterator on the wrapped iterable and converts items one at a
 * time, as next is called.
 */
package com.cyrilia.trilogy.common.traversal;

import java.util.Iterator;

/**
 * Lazy view of an iterable, converting each underlying object.
 */
public abstract class IterableWrapper<T, U> implements Iterable<T> {

    private final Iterable<U> iterable;

    public IterableWrapper(Iterable<U> iterable) {
        this.iterable = iterable;
    }

    /**
     * Runs again on every pass, so converted objects are not cached.
     */
    protected abstract T underlyingObjectToObject(U object);

    @Override
    public Iterator<T> iterator() {
        final Iterator<U> iterator = iterable.iterator();
        // Without a remove override, Iterator's default remove throws
        // UnsupportedOperationException.
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public T next() {
                return underlyingObjectToObject(iterator.next());
            }
        };
    }
}
