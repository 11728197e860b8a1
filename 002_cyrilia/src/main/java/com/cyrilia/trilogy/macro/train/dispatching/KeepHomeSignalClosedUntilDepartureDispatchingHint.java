/*
 * Immutable hint carrying two optional limits, a minimum stop time and a maximum trainset length,
 * each stored as a nullable Integer. The getters turn a missing limit into a neutral default,
 * while equals and hashCode work on the raw nullable fields.
 */
package com.cyrilia.trilogy.macro.train.dispatching;

import com.cyrilia.trilogy.macro.train.DispatchingHint;

import java.util.Objects;

/**
 * Represents a dispatching hint that keeps the home signal closed until the
 * train departs.
 *
 */
public class KeepHomeSignalClosedUntilDepartureDispatchingHint implements
        DispatchingHint {

    /**
     * Null when no minimum is set; getMinimumStopTime then reports 0.
     */
    private final Integer minimumStopTime;

    private final Integer maximumTrainsetLength;

    public KeepHomeSignalClosedUntilDepartureDispatchingHint(
            Integer minimumStopTime, Integer maximumTrainsetLength) {
        this.minimumStopTime = minimumStopTime;
        this.maximumTrainsetLength = maximumTrainsetLength;
    }

    /**
     * A null limit yields Integer.MAX_VALUE, so no trainset length can exceed it.
     */
    public int getMaximumTrainsetLength() {
        return (maximumTrainsetLength == null) ? Integer.MAX_VALUE
                : maximumTrainsetLength.intValue();
    }

    public int getMinimumStopTime() {
        return (minimumStopTime == null) ? 0 : minimumStopTime.intValue();
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 37 * hash + Objects.hashCode(this.minimumStopTime);
        hash = 37 * hash + Objects.hashCode(this.maximumTrainsetLength);
        return hash;
    }

    /**
     * Compares the stored fields, not the getter results, so a hint built with a null stop time is
     * unequal to one built with 0 although both report 0.
     */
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
        final KeepHomeSignalClosedUntilDepartureDispatchingHint other =
                (KeepHomeSignalClosedUntilDepartureDispatchingHint) obj;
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
