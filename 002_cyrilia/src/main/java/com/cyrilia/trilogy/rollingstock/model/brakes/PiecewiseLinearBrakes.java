/*
 * Models brakes as a step function of speed, where each interval gives a fixed deceleration from
 * its start speed up to the next interval's start. Intervals are added one at a time with range
 * checks. getDeceleration then picks the interval that applies to a speed and scales it by a
 * performance factor. validate re-checks the stored intervals and reports each problem it finds.
 */
package com.cyrilia.trilogy.rollingstock.model.brakes;

import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.regulations.braking.Brakes;

import java.util.TreeSet;

public class PiecewiseLinearBrakes implements Brakes {

    private final TreeSet<DecelerationInterval> decelerationIntervals = new TreeSet<>();

    /**
     * Rejects a negative start speed or a zero or negative deceleration before the interval is
     * built and stored.
     */
    public void addInterval(double fromSpeed, double deceleration) throws IllegalArgumentException {
        if (fromSpeed < 0d)
            throw new IllegalArgumentException("Negative input speed");
        if (deceleration <= 0d)
            throw new IllegalArgumentException("Deceleration must be strictly positive");
        DecelerationInterval di = new DecelerationInterval(fromSpeed, deceleration);
        decelerationIntervals.add(di);
    }

    /**
     * Returns the stored set itself, so intervals added through it skip the checks in addInterval
     * and are caught only by validate.
     */
    public TreeSet<DecelerationInterval> getDecelerationIntervals() {
        return decelerationIntervals;
    }

    @Override
    public double getDeceleration(double speed, double performance) {
        // Assumption: the decelerations are sorted with the decelerations intervals set, starting from 0
        double fromSpeed = -1;
        // Stays 0 when no interval starts at or below the speed, including when the set is empty,
        // so the method then returns zero deceleration.
        double deceleration = 0d;

        // Keeps the interval with the highest start speed not above the given speed, whatever the
        // iteration order. With intervals from 0 at 0.5 and from 20 at 0.7, speed 25 picks 0.7 and
        // returns -0.7 times performance.
        for (DecelerationInterval di : decelerationIntervals)
            // Since the set is sorted, we conventionally check the highest fitting from speed
            if (speed >= di.fromSpeed && di.fromSpeed > fromSpeed) {
                fromSpeed = di.fromSpeed;
                deceleration = di.deceleration;
            }

        return -deceleration * performance; // TODO in general the return deceleration sign should be reviewed and stated somewhere globally
    }

    @Override
    public boolean validate(ValidationResults validationResults) {
        boolean valid = true;
        if (decelerationIntervals == null || decelerationIntervals.isEmpty()) {
            validationResults.add("No decelerationIntervals");
            valid = false;
        } else {
            for (DecelerationInterval decelerationInterval : decelerationIntervals) {
                if (decelerationInterval.deceleration <= 0d) {
                    validationResults.add("Deceleration must be positive");
                    valid = false;
                }
                if (decelerationInterval.fromSpeed < 0d) {
                    validationResults.add("Initial speed must be non negative");
                    valid = false;
                }
            }
        }
        return valid;
    }
}
