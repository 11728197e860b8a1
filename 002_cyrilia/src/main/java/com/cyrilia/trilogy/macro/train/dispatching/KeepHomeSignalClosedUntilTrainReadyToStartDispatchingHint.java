/*
 * Immutable hint for keeping the home signal closed until the train is ready to start, with the
 * same two optional limits as the departure variant: a nullable minimum stop time and a nullable
 * maximum trainset length. Getters substitute defaults for missing values, while equality and
 * hashing use the stored values.
 */
package com.cyrilia.trilogy.macro.train.dispatching;

import com.cyrilia.trilogy.macro.train.DispatchingHint;

import java.util.Objects;

/**
 * Represents a dispatching hint that keeps the home signal closed until the
 * train is ready to start.
 *
 */
public class KeepHomeSignalClosedUntilTrainReadyToStartDispatchingHint
        implements DispatchingHint {

    /**
     * Null means no minimum stop time; the getter maps it to 0.
     */
    private final Integer minimumStopTime;

    private final Integer maximumTrainsetLength;

    public KeepHomeSignalClosedUntilTrainReadyToStartDispatchingHint(
            Integer minimumStopTime, Integer maximumTrainsetLength) {
        this.minimumStopTime = minimumStopTime;
        this.maximumTrainsetLength = maximumTrainsetLength;
    }

    /**
     * A missing length maps to Integer.MAX_VALUE (2147483647), which places no practical cap on
     * the trainset.
     */
    public int getMaximumTrainsetLength() {
        return (maximumTrainsetLength == null) ? Integer.MAX_VALUE
                : maximumTrainsetLength.intValue();
    }

    public int getMinimumStopTime() {
        return (minimumStopTime == null) ? 0 : minimumStopTime.intValue();
    }

    /**
     * Objects.hashCode gives 0 for null and Integer 0 also hashes to 0, so null and 0 collide
     * here, yet equals still tells them apart.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 37 * hash + Objects.hashCode(this.minimumStopTime);
        hash = 37 * hash + Objects.hashCode(this.maximumTrainsetLength);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final KeepHomeSignalClosedUntilTrainReadyToStartDispatchingHint other =
                (KeepHomeSignalClosedUntilTrainReadyToStartDispatchingHint) obj;
        if (!Objects.equals(this.minimumStopTime, other.minimumStopTime)) {
            return false;
        }
        if (!Objects.equals(this.maximumTrainsetLength,
                other.maximumTrainsetLength)) {
            return false;
        }
        return true;
    }

}
