/*
 * Turns a sequence into its consecutive overlapping pairs. PairItertor reads the first element
 * ahead, then each next pairs the previous element with the new one, so a, b, c gives (a, b) then
 * (b, c). Sequences of zero or one element give no pairs.
 */
package com.cyrilia.trilogy;

import java.util.Iterator;

/**
 * Converts any iterable to an iterable of Pairs
 * @param <T>
 */
public final class PairIterable<T> implements Iterable<Pair<T>> {

    private final Iterable<T> inner;

    public PairIterable(Iterable<T> inner) {
        this.inner = inner;
    }

    public static <T> PairIterable<T> from(Iterable<T> iterable) {
        return new PairIterable<>(iterable);
    }

    @Override
    public Iterator<Pair<T>> iterator() {
        return new PairItertor<>(inner.iterator());
    }

    public static final class PairItertor<T> implements Iterator<Pair<T>> {

        private final Iterator<T> inner;
        private T previous;

        public PairItertor(Iterator<T> inner) {
            this.inner = inner;
            if(inner.hasNext()) {
                previous = inner.next();
            }
        }        

        @Override
        public boolean hasNext() {
            // After the first element is read ahead, each element still left yields exactly one
            // pair.
            return inner.hasNext();
        }

        @Override
        public Pair<T> next() {
            T current = inner.next();
            Pair<T> pair = new Pair<>(previous, current);
            previous = current;
            return pair;
        }
    }
}
