/*
 * Holds two values, either of which may be null. equals and hashCode both use the two values with
 * null-safe comparison, so equal pairs hash alike and can be used as map or set keys.
 */
package com.cymelia.fondamentali;

import java.util.Objects;

/**
 * Two values kept together; equal when both values are equal.
 */
public class Pair<A, B> {

    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        // Type arguments are not checked: any two Pairs with equal values are equal; null gives
        // false.
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> p = (Pair<?, ?>) o;
        return Objects.equals(first, p.first) && Objects.equals(second, p.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
