/*
 * Turns a set of (speed, effort) points into a function of speed. The value stays constant below
 * the first point and is zero above the last. Between neighbours it follows either a straight line
 * or a hyperbola, chosen by the higher-speed point's linear flag. Points are immutable and ordered
 * by speed alone, so the set holds at most one point per speed. Copying builds new point objects.
 */
package com.cyrilia.trilogy.rollingstock.model.engines;

import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.PairIterable;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

import org.netbeans.api.annotations.common.NonNull;

/**
 * The speed vs. tractive effort diagram of a power supply. This indicates the maximum tractive effort associated with a certain speed.
 */
public class TractiveEffort {

    /**
     * The set orders points by compareTo, which looks only at speed. Adding a point at a speed
     * already present keeps the existing point and drops the new one.
     */
    private final SortedSet<TractiveEffortPoint> points;

    public TractiveEffort() {
        this.points = new TreeSet<>();
    }

    public TractiveEffort(TractiveEffort copyFrom) {
        this.points = new TreeSet<>();
        for (TractiveEffortPoint point : copyFrom.points) {
            this.points.add(new TractiveEffortPoint(point.speed, point.tractiveEffort, point.linear));
        }
    }

    /**
     * If the collection holds several points with the same speed, the first one in iteration order
     * is kept.
     */
    public TractiveEffort(Collection<TractiveEffortPoint> points) {
        this.points = new TreeSet<>(points);
    }

    /**
     * True once at least one point exists; getTractiveEffort throws on an empty curve.
     */
    public boolean isValid() {
        return points != null && !points.isEmpty();
    }

    public void addPoint(double speed, double effort, boolean linear) {
        points.add(new TractiveEffortPoint(speed, effort, linear));
    }

    public void addPoint(@NonNull TractiveEffortPoint tep) {
        Objects.requireNonNull(tep, "TractiveEffortPoint is null");
        points.add(tep);
    }

    public SortedSet<TractiveEffortPoint> getPoints() {
        return Collections.unmodifiableSortedSet(points == null ? new TreeSet<>() : points);
    }

    /**
     * The last point has the highest speed; on an empty curve TreeSet.last throws
     * NoSuchElementException.
     */
    public double getMaximumTractionSpeed() {
        return points.last().getSpeed();
    }

    public double getPowerAtMaximumTractionSpeed() {
        // Speed times effort at the top point. Example: 40 m/s and 100 kN give 4000, which is kW
        // given the m/s and kN units.
        return points.last().getSpeed() * points.last().getTractiveEffort();
    }

    /**
     * This method finds the tractive effort of a certain speed. If the point is not available, calculates the tractive effort through interpolation of the two nearest points. For linear ones the interpolated point will belong to a line between the two nearest points. Otherwise, will belong to a hyperbola between the two nearest points.
     *
     * @param speed m/s
     *
     * @return tractive effort (kN) in the point (speed, tractive effort)
     */
    public double getTractiveEffort(double speed) {
        if (speed < 0.0D) {
            throw new IllegalArgumentException("tractive effort speed must be equal to or greater than 0.0");
        }

        if (points.isEmpty()) {
            throw new IllegalStateException("Tractive effort not configured");
        }

        TractiveEffortPoint first = points.first();

        if (speed <= first.speed) {
            return first.tractiveEffort; //F(v) = F(v0) below the first point
        }

        TractiveEffortPoint last = points.last();

        if (speed > last.speed) {
            return 0.0D; //Maximum speed check
        }

        //Interpolate within the enclosing segment
        Iterable<Pair<TractiveEffortPoint>> pairs = new PairIterable<>(points);

        // Takes the first pair whose upper point's speed reaches the requested speed.
        for (Pair<TractiveEffortPoint> pair : pairs) {
            if (speed <= pair.getSecond().speed) {
                return interpolate(speed, pair.getFirst(), pair.getSecond());
            }
        }

        throw new IllegalStateException("This could not happen!");
    }

    /**
     * Example with points (10 m/s, 300 kN) and (40 m/s, 75 kN), queried at 20 m/s. Marked linear,
     * the result is (20-10)·(75-300)/30+300 = 225 kN. Otherwise b = (3000-3000)/(-30) = 0 and k =
     * 10·300 = 3000, giving 3000/20 = 150 kN.
     */
    static double interpolate(double speed, TractiveEffortPoint from, TractiveEffortPoint to) {
        double v0 = from.speed;
        double v1 = to.speed;
        double st0 = from.tractiveEffort;
        double st1 = to.tractiveEffort;

        // The lower point's linear flag plays no part here. From zero speed a line is used,
        // because with v0 = 0 the hyperbola gives k = 0 and the constant st1, which does not pass
        // through the first point.
        if (to.linear || from.speed == 0.0D) {
            return (speed - v0) * (st1 - st0) / (v1 - v0) + st0; //Linear interpolation
        } else {
            final double b = (v1 * st1 - v0 * st0) / (v0 - v1);
            double k = v0 * (b + st0);
            return (k - speed * b) / speed; //Hyperbola interpolation 	F(v)=(k-b·v)/v k=v1(b+st1) b=(v1·st1-v0·st0)/(v0-v1)
        }
    }

    /**
     * Immutable point; the constructor rejects negative speed or effort.
     */
    public static class TractiveEffortPoint implements Comparable<TractiveEffortPoint> {

        private final double speed;
        private final double tractiveEffort;
        private final boolean linear;

        public TractiveEffortPoint(double speed, double tractiveEffort, boolean linear) {
            if (speed < 0.0D) {
                throw new IllegalArgumentException("speed must be greater than or equal to 0.0");
            }
            if (tractiveEffort < 0.0D) {
                throw new IllegalArgumentException("tractiveEffort must be greater than or equal to 0.0");
            }

            this.speed = speed;
            this.tractiveEffort = tractiveEffort;
            this.linear = linear;
        }

        public double getSpeed() {
            return speed;
        }

        public double getTractiveEffort() {
            return tractiveEffort;
        }

        public boolean isLinear() {
            return linear;
        }

        /**
         * Compares speed only, while equals also checks effort and linear. Two points at the same
         * speed therefore count as one in the sorted set even when they are not equal.
         */
        @Override
        public int compareTo(TractiveEffortPoint dst) {
            return Double.compare(this.speed, dst.speed);
        }

        @Override
        public int hashCode() {
            int hash = 5;
            hash = 79 * hash + (int) (Double.doubleToLongBits(this.speed) ^ (Double.doubleToLongBits(this.speed) >>> 32));
            hash = 79 * hash + (int) (Double.doubleToLongBits(this.tractiveEffort) ^ (Double.doubleToLongBits(this.tractiveEffort) >>> 32));
            hash = 79 * hash + (this.linear ? 1 : 0);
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
            if (!(obj instanceof TractiveEffortPoint)) {
                return false;
            }
            final TractiveEffortPoint other = (TractiveEffortPoint) obj;

            if (Double.doubleToLongBits(this.speed) != Double.doubleToLongBits(other.speed)) {
                return false;
            }
            if (Double.doubleToLongBits(this.tractiveEffort) != Double.doubleToLongBits(other.tractiveEffort)) {
                return false;
            }
            if (this.linear != other.linear) {
                return false;
            }

            return true;
        }

        @Override
        public String toString() {
            // String.format uses the default locale, so the decimal separator depends on the
            // platform settings.
            return String.format("%fkN@%fm/s", tractiveEffort, speed);
        }
    }
}
