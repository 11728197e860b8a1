/*
 * Value object wrapping a sorting principle name. Two hints are equal when their class is exactly
 * the same and their names are equal, with null names counting as equal, and the hash agrees with
 * that.
 */
package com.cyrilia.trilogy.macro.train.dispatching;

import com.cyrilia.trilogy.macro.train.DispatchingHint;

import java.util.Objects;

/**
 * Represents a dispatching hint naming the principle (e.g. "priority", "lowerDelay",
 * "higherDelay") by which the dispatcher sorts the trains.
 */
public class DispatcherSorterPrincipleDispatchingHint implements DispatchingHint {

    private final String name;

    public DispatcherSorterPrincipleDispatchingHint(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null name, matching equals treating two null names as
        // equal.
        return Objects.hashCode(name);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing classes exactly, instead of using instanceof, means a subclass instance never
        // equals a plain hint, which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(name, ((DispatcherSorterPrincipleDispatchingHint) obj).name);
    }

    @Override
    public String toString() {
        return "DispatcherSorterPrincipleDispatchingHint{" + "name=" + name + '}';
    }
}
