/*
 * Value object naming a reference station, a delay threshold, the codes of stations that may be
 * skipped, and an optional maximum passenger wait time. Getters return the stored values
 * unchanged. Equality treats the skipped-station collection as an unordered set, and the hash
 * leaves that collection out so that equal hints always hash alike.
 */
package com.cyrilia.trilogy.macro.train.dispatching;

import com.cyrilia.trilogy.macro.train.DispatchingHint;

import java.util.Collection;
import java.util.Objects;

/**
 * Represents a dispatching hint that says that a particular train could skip
 * a particular stop if it is late.
 *
 */
public class SkipStopDispatchingHint implements DispatchingHint {

    private final String referenceStationCode;

    /**
     * A primitive int, so unlike the wait time it is always present, and equals compares it with
     * !=.
     */
    private final int delayThreshold;

    /**
     * The constructor keeps the caller's collection reference, and the getter hands back that same
     * reference.
     */
    private final Collection<String> skippedStationsCodes;

    /**
     * May be null; the getter returns it as is, with no default substituted.
     */
    private final Integer maximumPassengersWaitTime;

    public SkipStopDispatchingHint(String referenceStationCode, int delayThreshold, Collection<String> skippedStationsCodes, Integer maximumPassengersWaitTime) {
        this.referenceStationCode = referenceStationCode;
        this.delayThreshold = delayThreshold;
        this.skippedStationsCodes = skippedStationsCodes;
        this.maximumPassengersWaitTime = maximumPassengersWaitTime;
    }

    public String getReferenceStationCode() {
        return referenceStationCode;
    }

    public int getDelayThreshold() {
        return delayThreshold;
    }

    public Collection<String> getSkippedStationsCodes() {
        return skippedStationsCodes;
    }

    public Integer getMaximumPassengersWaitTime() {
        return maximumPassengersWaitTime;
    }

    /**
     * skippedStationsCodes is left out because equals compares it by mutual containment, and two
     * collections holding the same codes in another order must hash the same.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 89 * hash + Objects.hashCode(this.referenceStationCode);
        hash = 89 * hash + this.delayThreshold;
        hash = 89 * hash + Objects.hashCode(this.maximumPassengersWaitTime);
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
        final SkipStopDispatchingHint other = (SkipStopDispatchingHint) obj;
        if (this.delayThreshold != other.delayThreshold) {
            return false;
        }
        if (!Objects.equals(this.referenceStationCode, other.referenceStationCode)) {
            return false;
        }
        if (!Objects.equals(this.maximumPassengersWaitTime, other.maximumPassengersWaitTime)) {
            return false;
        }
        // Fallback for collections that Objects.equals rejects: a null on only one side is
        // unequal; otherwise mutual containsAll decides. Example: [A, B] against [B, A, B] passes
        // both containsAll checks and counts as equal.
        if (!Objects.equals(this.skippedStationsCodes, other.skippedStationsCodes)) {
            if (this.skippedStationsCodes == null ||
                other.skippedStationsCodes == null) {
                return false;
            }
            if (!this.skippedStationsCodes.containsAll(other.skippedStationsCodes)) {
                return false;
            }
            if (!other.skippedStationsCodes.containsAll(this.skippedStationsCodes)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "SkipStopDispatchingHint{"
                + "referenceStation=" + referenceStationCode
                + ", delayThreshold=" + delayThreshold
                + ", skippedStation=" + skippedStationsCodes
                + ", maximumPassengersWaitTime=" + maximumPassengersWaitTime
                + '}';
    }

}
