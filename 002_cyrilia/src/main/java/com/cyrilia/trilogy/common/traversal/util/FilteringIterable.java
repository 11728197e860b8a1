/*
 * Gives a lazy, filtered view of another iterable. Each item is checked by the predicate only when
 * a caller asks for more. Rejected items are skipped, and accepted items come out in the source's
 * order.
 */
package com.cyrilia.trilogy.common.traversal.util;

import com.cyrilia.trilogy.common.traversal.Predicate;

import java.util.Iterator;

/**
 * Lazy view of the items of an iterable that the predicate accepts.
 */
public class FilteringIterable<T> implements Iterable<T> {

    private final Iterable<T> iterable;
    private final Predicate<? super T> predicate;

    public FilteringIterable(Iterable<T> iterable, Predicate<? super T> predicate) {
        this.iterable = iterable;
        this.predicate = predicate;
    }

    @Override
    public Iterator<T> iterator() {
        // Each call opens a new source iterator, so two iterations of the view run on their own
        // and neither uses up the other.
        final Iterator<T> iterator = iterable.iterator();
        return new PrefetchingIterator<T>() {
            @Override
            protected T fetchNextOrNull() {
                while (iterator.hasNext()) {
                    T item = iterator.next();
                    if (predicate.accept(item)) {
                        return item;
                    }
                }
                // The source has run out; returning null tells PrefetchingIterator that the view
                // has ended.
                return null;
            }
        };
    }
}
