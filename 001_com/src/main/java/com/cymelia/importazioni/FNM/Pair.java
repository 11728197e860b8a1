package com.cymelia.importazioni.FNM;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

/**
 * A set containing two elements
 */
public class Pair<T> implements Iterable<T> {
	/**
	 * Neither element is ever null, so the unguarded equals calls in getOther are allowed.
	 */
	protected final T f;
	protected final T s;

	/**
	 * Creates a new pair
	 *
	 * @param one   the first element of the pair
	 * @param two   the second element of the pair
	 * @throws NullPointerException if either of the arguments is null
	 */
	public Pair(T one, T two) {
		if (one == null || two == null)
			throw new NullPointerException();

		f = one;
		s = two;
	}

	public T getFirst() {
		return f;
	}

	public T getSecond() {
		return s;
	}

	/**
	 * Returns true if this set contains both elements, regardless of the order
	 */
	public boolean hasElements(T one, T two) {
		return (Objects.equals(one, f) && Objects.equals(two, s)) ||
				(Objects.equals(one, s) && Objects.equals(two, f));
	}

	/**
	 * Returns true if this set contains the argument
	 */
	public boolean hasElement(T element) {
		return Objects.equals(element, f) || Objects.equals(element, s);
	}

	/**
	 * Returns the element in this set that is not the argument
	 */
	public T getOther(T element) {
		if (f == element) {
			return s;
		} else if (s == element) {
			return f;
		} else if (f.equals(element)) { // Slower
			return s;
		} else if (s.equals(element)) {
			return f;
		} else {
			throw new IllegalArgumentException("Not a member of the pair");
		}
	}

	@Override
	public String toString() {
		return "Pair{" +
				"f=" + f +
				", s=" + s +
				'}';
	}

	/**
	 * Addition does not depend on order, so swapped pairs have the same hash, which matches
	 * equals.
	 */
	@Override
	public final int hashCode() {
		return Objects.hashCode(f) + Objects.hashCode(s);
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		
		if (obj == null)
			return false;
		
		// Exact class comparison, so a subclass instance never equals a plain Pair.
		if (getClass() != obj.getClass())
			return false;
 
		final Pair<?> other = (Pair<?>) obj;
		
		return (Objects.equals(this.f, other.f) && Objects.equals(this.s, other.s)) ||
				(Objects.equals(this.f, other.s) && Objects.equals(this.s, other.f));
	}
	
	@Override
	public Iterator<T> iterator() {
		return Arrays.asList(f, s).iterator();
	}
}
