/*
 * Immutable, supervised approach constraint described by a start, an end and a speed. The approach
 * distance is the start and the supervision length is start plus end. Equality and hashing compare
 * all three doubles by bit pattern.
 */
package com.cyrilia.trilogy.regulations.signalling;

import java.util.Objects;

public class AtpApproachZone
        implements ApproachConstraint {

    private final double start;
    private final double end;
    private final double speed;

    /**
     * Unlike ApproachZone, no argument is checked, so zero, negative or NaN values are stored as
     * given.
     */
    public AtpApproachZone(double start, double end, double speed) {
        this.start = start;
        this.end = end;
        this.speed = speed;
    }

    public AtpApproachZone(AtpApproachZone o) {
        Objects.requireNonNull(o, "Copy constructor called with null argument");
        this.start = o.start;
        this.end = o.end;
        this.speed = o.speed;
    }

    public double getStart() {
        return start;
    }

    public double getEnd() {
        return end;
    }

    @Override
    public double getApproachDistance() {
        return start;
    }

    @Override
    public double getSupervisionLength() {
        // Adds the two values, e.g. start 500 and end 200 give 700.
        return start + end;
    }

    @Override
    public double getSpeed() {
        return speed;
    }

    @Override
    public boolean isSupervised() {
        // Reports supervised, matching the supervision length given.
        return true;
    }

    @Override
    public String getDescription() {
        return "ATP approach zone";
    }

    @Override
    public String toString() {
        // E.g. start 500, end 200, speed 8.333 give "500m-200m 8.33m/s" in a locale using a dot
        // separator.
        return String.format("%.0fm-%.0fm %.2fm/s", start, end, speed);
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Each double is folded into 32 bits as Double.hashCode does, so the hash agrees with the
        // bitwise equals below.
        hash = 29 * hash + (int) (Double.doubleToLongBits(this.start) ^ (Double.doubleToLongBits(this.start) >>> 32));
        hash = 29 * hash + (int) (Double.doubleToLongBits(this.end) ^ (Double.doubleToLongBits(this.end) >>> 32));
        hash = 29 * hash + (int) (Double.doubleToLongBits(this.speed) ^ (Double.doubleToLongBits(this.speed) >>> 32));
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
        final AtpApproachZone other = (AtpApproachZone) obj;
        // Bitwise comparison treats NaN as equal to NaN and 0.0 as different from -0.0, which can
        // arise here because values are not validated.
        if (Double.doubleToLongBits(this.start) != Double.doubleToLongBits(other.start)) {
            return false;
        }
        if (Double.doubleToLongBits(this.end) != Double.doubleToLongBits(other.end)) {
            return false;
        }
        if (Double.doubleToLongBits(this.speed) != Double.doubleToLongBits(other.speed)) {
            return false;
        }
        return true;
    }

}
