package com.cyrilia.trilogy.macro.train.dispatching;

import com.cyrilia.trilogy.macro.train.DispatchingHint;

/**
 * Represents a dispatching hint that says that a train may be short turned, ending its run at
 * the next stop, when it is late at least the minimum delay (seconds).
 */
public class ShortTurningDispatchingHint implements DispatchingHint {

    private final int minimumDelay;

    public ShortTurningDispatchingHint(int minimumDelay) {
        this.minimumDelay = minimumDelay;
    }

    public int getMinimumDelay() {
        return minimumDelay;
    }

    /**
     * Equality is on the minimum delay alone, so two hints with the same threshold are
     * interchangeable as set or map keys.
     */
    @Override
    public int hashCode() {
        return Integer.hashCode(minimumDelay);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The class check is exact, so subclasses never compare equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return minimumDelay == ((ShortTurningDispatchingHint) obj).minimumDelay;
    }

    @Override
    public String toString() {
        return "ShortTurningDispatchingHint{" + "minimumDelay=" + minimumDelay + '}';
    }
}
