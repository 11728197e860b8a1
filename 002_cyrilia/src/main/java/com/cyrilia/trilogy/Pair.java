/*
 * Immutable pair of non-null values whose equality ignores order, with membership checks, partner
 * lookup and first-then-second iteration. hashCode adds the two element hashes, so swapped pairs,
 * which are equal, hash the same.
 */
package com.cyrilia.trilogy;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

/**
 * A pair of non-null objects of the same type. Two pairs are equal if they
 * hold the same elements, in any order.
 * @param <T>
 */
public class Pair<T> implements Iterable<T> {

    protected final T f;
    protected final T s;

    public Pair(T f, T s) {
        // requireNonNull rejects null elements, which lets getOther call equals on f and s without
        // null checks.
        this.f = Objects.requireNonNull(f);
        this.s = Objects.requireNonNull(s);
    }

    public T getFirst() {
        return f;
    }

    public T getSecond() {
        return s;
    }
    
    public boolean hasElements(T a, T b) {
        return
            (Objects.equals(a, f) && Objects.equals(b, s)) ||
            (Objects.equals(a, s) && Objects.equals(b, f));
    }
    
    public boolean hasElement(T a) {
        return Objects.equals(a, f) || Objects.equals(a, s);
    }

    /**
     * Tries reference identity before equals and returns the partner; for pair (a, b), getOther(a)
     * is b. If me matches neither element, this throws IllegalArgumentException. If both elements
     * match, s is returned.
     */
    public T getOther(T me) {
        if(f == me) {
            return s;
        } else if (s == me) {
            return f;
        } else if(f.equals(me)) {
            return s;
        } else if(s.equals(me)) {
            return f;
        } else {
            throw new IllegalArgumentException("Not a member of the pair");            
        }
    }

    @Override
    public String toString() {
        return "Pair{" + "f=" + f + ", s=" + s + '}';
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(f) + Objects.hashCode(s);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means a subclass instance is never equal to a plain Pair.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Pair<?> other = (Pair<?>) obj;
        return  (Objects.equals(this.f, other.f) && Objects.equals(this.s, other.s)) ||
                (Objects.equals(this.f, other.s) && Objects.equals(this.s, other.f));
    }

    @Override
    public Iterator<T> iterator() {
        return Arrays.asList(f,s).iterator();
    }
}
