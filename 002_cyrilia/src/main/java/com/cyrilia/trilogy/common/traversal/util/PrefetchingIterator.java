/*
 * Turns a fetch-or-null method into an Iterator. hasNext fetches at most one element ahead and
 * caches it, and next hands that element out and clears the cache. Because null marks the end,
 * subclasses cannot yield null as an element.
 */
package com.cyrilia.trilogy.common.traversal.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator whose subclasses give the next element, or null at the end, from fetchNextOrNull.
 */
public abstract class PrefetchingIterator<T> implements Iterator<T> {

    protected boolean hasFetchedNext;
    protected T nextObject;

    protected abstract T fetchNextOrNull();

    @Override
    public boolean hasNext() {
        if (!hasFetchedNext) {
            nextObject = fetchNextOrNull();
            hasFetchedNext = true;
        }
        return nextObject != null;
    }

    @Override
    public T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        T result = nextObject;
        nextObject = null;
        hasFetchedNext = false;
        return result;
    }
}
