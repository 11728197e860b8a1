/*
 * Holds three values that are used together as a key in hashed and sorted collections. compareTo
 * and equals look at the same three fields, and both treat two nulls as equal, so compareTo
 * returns 0 exactly when equals is true.
 */
package com.cymelia.fondamentali;

import java.util.Comparator;
import java.util.Objects;

/**
 * Key of a {@link PassageTimesTable} entry: origin arc, destination arc (either may be null) and
 * passage type. Ordered by origin, destination, type; null first.
 */
public class PassageKey implements Comparable<PassageKey> {

    /**
     * Built once and shared. Example: (null, 5, "A") < (1, 2, "A") < (1, 2, "B") < (1, 3, null),
     * since the first field that differs decides the order.
     */
    private static final Comparator<PassageKey> ORDER = Comparator
            .comparing(PassageKey::getOrigin, Comparator.nullsFirst(Comparator.<Integer>naturalOrder()))
            .thenComparing(PassageKey::getDestination, Comparator.nullsFirst(Comparator.<Integer>naturalOrder()))
            .thenComparing(PassageKey::getType, Comparator.nullsFirst(Comparator.<String>naturalOrder()));

    private final Integer origin;
    private final Integer destination;
    private final String type;

    public PassageKey(Integer origin, Integer destination, String type) {
        this.origin = origin;
        this.destination = destination;
        this.type = type;
    }

    public Integer getOrigin() {
        return origin;
    }

    public Integer getDestination() {
        return destination;
    }

    public String getType() {
        return type;
    }

    @Override
    public int compareTo(PassageKey o) {
        // A null argument throws NullPointerException when its getters are called.
        return ORDER.compare(this, o);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PassageKey)) {
            return false;
        }
        PassageKey k = (PassageKey) o;
        // Uses the same fields as ORDER, which keeps sorted and hashed collections in agreement.
        return Objects.equals(origin, k.origin) && Objects.equals(destination, k.destination) && Objects.equals(type, k.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(origin, destination, type);
    }
}
