/*
 * Immutable value object that holds four optional delay bounds and a weight. The delays are
 * Integer and may be null, while the weight is always a primitive double. equals and hashCode both
 * cover all five fields, so two hints with the same values are interchangeable as keys or set
 * members.
 */
package com.cyrilia.trilogy.macro.train.dispatching;

import com.cyrilia.trilogy.macro.train.DispatchingHint;

import java.util.Objects;

/**
 * A tag indicating the relative weight for prioritizing the departure of a train.
 *
 */
public class DispatchingPriorityDispatchingHint implements DispatchingHint {
    /**
     * The four delay fields are stored through DispatchingPriorityDispatchingHintXStreamConfigurer
     * as attributes, using DurationToSecondsSingleValueConverter.
     */
    private final Integer minimumDelay;
    private final Integer maximumDelay;
    private final Integer otherTrainMinimumDelay;
    private final Integer otherTrainMaximumDelay;
    private final double weight;
    
    public DispatchingPriorityDispatchingHint(Integer minimumDelay, Integer maximumDelay, Integer otherTrainMinimumDelay, Integer otherTrainMaximumDelay, double weight) {
        this.minimumDelay = minimumDelay;
        this.maximumDelay = maximumDelay;
        this.otherTrainMinimumDelay = otherTrainMinimumDelay;
        this.otherTrainMaximumDelay = otherTrainMaximumDelay;
        this.weight = weight;
    }

    public Integer getMinimumDelay() {
        return minimumDelay;
    }

    public Integer getMaximumDelay() {
        return maximumDelay;
    }
    
    public Integer getOtherTrainMinimumDelay() {
        return otherTrainMinimumDelay;
    }
    
    public Integer getOtherTrainMaximumDelay() {
        return otherTrainMaximumDelay;
    }

    public double getWeight() {
        return weight;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + Objects.hashCode(this.minimumDelay);
        hash = 53 * hash + Objects.hashCode(this.maximumDelay);
        hash = 53 * hash + Objects.hashCode(this.otherTrainMinimumDelay);
        hash = 53 * hash + Objects.hashCode(this.otherTrainMaximumDelay);
        // Folds the 64 bits of the double into an int, as Double.hashCode does. Example: a weight
        // of 1.0 has bits 0x3FF0000000000000, and XOR with its upper half gives 0x3FF00000.
        hash = 53 * hash + (int) (Double.doubleToLongBits(this.weight) ^ (Double.doubleToLongBits(this.weight) >>> 32));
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
        final DispatchingPriorityDispatchingHint other = (DispatchingPriorityDispatchingHint) obj;
        // Compares bit patterns, not double values, so NaN equals NaN while 0.0 and -0.0 differ,
        // which matches hashCode.
        if (Double.doubleToLongBits(this.weight) != Double.doubleToLongBits(other.weight)) {
            return false;
        }
        // Objects.equals lets null delays compare equal to each other and unequal to any set
        // value.
        if (!Objects.equals(this.minimumDelay, other.minimumDelay)) {
            return false;
        }
        if (!Objects.equals(this.maximumDelay, other.maximumDelay)) {
            return false;
        }
        if (!Objects.equals(this.otherTrainMinimumDelay, other.otherTrainMinimumDelay)) {
            return false;
        }
        if (!Objects.equals(this.otherTrainMaximumDelay, other.otherTrainMaximumDelay)) {
            return false;
        }
        return true;
    }

    
}
