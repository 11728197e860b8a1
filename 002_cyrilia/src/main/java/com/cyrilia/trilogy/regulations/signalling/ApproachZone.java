/*
 * Immutable, unsupervised approach constraint made of a length and a speed, both required to be
 * positive. The approach distance equals the length and the supervision length is zero. Equality
 * and hashing compare both doubles by bit pattern.
 */
package com.cyrilia.trilogy.regulations.signalling;

import com.google.common.base.Preconditions;

import java.util.Objects;

public class ApproachZone
        implements ApproachConstraint {

    private final double length;
    private final double speed;

    public ApproachZone(double length, double speed) {
        // Preconditions throws IllegalArgumentException on failure; NaN fails both checks because
        // any comparison with NaN is false.
        Preconditions.checkArgument(length > 0, "length must be a positive number");
        Preconditions.checkArgument(speed > 0, "speed must be a positive number");
        this.length = length;
        this.speed = speed;
    }

    /**
     * Needs no checks beyond null, since the source already passed the validating constructor.
     */
    public ApproachZone(ApproachZone o) {
        Objects.requireNonNull(o, "Copy constructor called with null argument");
        this.length = o.length;
        this.speed = o.speed;
    }

    public double getLength() {
        return length;
    }

    @Override
    public double getApproachDistance() {
        return length;
    }

    @Override
    public double getSupervisionLength() {
        // Zero, in line with isSupervised returning false.
        return 0;
    }

    @Override
    public boolean isSupervised() {
        return false;
    }

    @Override
    public double getSpeed() {
        return speed;
    }

    @Override
    public String getDescription() {
        return "Approach zone";
    }

    @Override
    public String toString() {
        // Formatting uses the default locale, e.g. length 1200.4 and speed 11.111 give "1200m
        // 11.11m/s" where the decimal separator is a dot.
        return String.format("%.0fm %.2fm/s", length, speed);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Folds each 64-bit double into 32 bits the same way Double.hashCode does.
        hash = 89 * hash + (int) (Double.doubleToLongBits(this.length) ^ (Double.doubleToLongBits(this.length) >>> 32));
        hash = 89 * hash + (int) (Double.doubleToLongBits(this.speed) ^ (Double.doubleToLongBits(this.speed) >>> 32));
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
        final ApproachZone other = (ApproachZone) obj;
        // Bit comparison keeps equals consistent with hashCode.
        if (Double.doubleToLongBits(this.length) != Double.doubleToLongBits(other.length)) {
            return false;
        }
        if (Double.doubleToLongBits(this.speed) != Double.doubleToLongBits(other.speed)) {
            return false;
        }
        return true;
    }
}
