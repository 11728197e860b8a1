/*
 * Wraps an Iterable so that each element arrives with flags telling whether it is the first or the
 * last one. Each iterator() call starts a fresh StatusIterator over a fresh inner iterator.
 */
package com.cyrilia.trilogy;

import java.util.Iterator;

public class StatusIterable<T> implements Iterable<StatusIterable.IterationStatus<T>> {

    private final Iterable<T> inner;

    public StatusIterable(Iterable<T> inner) {
        this.inner = inner;
    }

    @Override
    public Iterator<IterationStatus<T>> iterator() {
        return new StatusIterator<>(inner.iterator());
    }

    public static final class StatusIterator<T> implements Iterator<StatusIterable.IterationStatus<T>> {

        private final Iterator<T> inner;
        private boolean first = true;

        public StatusIterator(Iterator<T> inner) {
            this.inner = inner;
        }

        @Override
        public boolean hasNext() {
            return inner.hasNext();
        }

        @Override
        public StatusIterable.IterationStatus<T> next() {
            try {
                T next = inner.next();
                // Last is decided by asking the inner iterator for a further element right after
                // taking this one. For a, b, c the flags mark a as first and c as last, and a lone
                // element is both first and last.
                boolean last = !inner.hasNext();
                return new IterationStatus<T>(first, last, next);
            } finally {
                // finally clears first after the first call, even one where inner.next throws.
                first = false;
            }
        }
    }

    public static final class IterationStatus<T> {
        private final boolean first;
        private final boolean last;
        private final T element;

        public IterationStatus(boolean first, boolean last, T element) {
            this.first = first;
            this.last = last;
            this.element = element;
        }

        public boolean isFirst() {
            return first;
        }

        public boolean isLast() {
            return last;
        }

        public T getElement() {
            return element;
        }
    }
}
