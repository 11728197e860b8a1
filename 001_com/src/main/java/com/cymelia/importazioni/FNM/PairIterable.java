/*
 * Turns a sequence into its overlapping consecutive pairs: elements a, b, c yield Pair(a, b) then
 * Pair(b, c), so n elements give n−1 pairs and fewer than two give none.
 */
package com.cymelia.importazioni.FNM;

import java.util.Iterator;

public final class PairIterable<T> implements Iterable<Pair<T>> {
	
	private final Iterable<T> inner;
	
	public PairIterable(Iterable<T> inner) {
		this.inner = inner;
	}
	
	public static <T> PairIterable<T> from(Iterable<T> iterable) {
		return new PairIterable<T>(iterable);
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
			
			// Taking the first element up front lets each next() pair it with the one after; a
			// null element makes the Pair constructor throw.
			if (inner.hasNext())
				previous = inner.next();
		}

		@Override
		public boolean hasNext() {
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
