/*
 * Joins two consecutive steps into one StepVariables. Step times and distances add up. Each speed,
 * distance or time query goes to the first step when it falls within that step's time or distance.
 * Otherwise it goes to the second step with the first step's share subtracted and, where needed,
 * added back. append wraps the current composite as the first part, so repeated appends build a
 * nested chain.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.google.common.base.Preconditions;
import com.google.common.math.DoubleMath;
import com.cyrilia.trilogy.simulator.train.StepVariables;

public class CompositeStepVariables implements StepVariables {

    private final StepVariables first;
    private final StepVariables second;

    public CompositeStepVariables(StepVariables first, StepVariables second) {
        // The join must be continuous in speed: the first step's final speed must match the
        // second's initial speed within 0.001.
        Preconditions.checkArgument(DoubleMath.fuzzyEquals(first.getFinalSpeed(), second.getInitialSpeed(), 0.001));

        this.first = first;
        this.second = second;
    }

    @Override
    public double getStepTime() {
        return first.getStepTime() + second.getStepTime();
    }

    @Override
    public double getInitialSpeed() {
        return first.getInitialSpeed();
    }

    @Override
    public double getFinalSpeed() {
        return second.getFinalSpeed();
    }

    @Override
    public double getStepDistance() {
        return first.getStepDistance() + second.getStepDistance();
    }

    @Override
    public double getSpeedAtTime(double time) {
        double firstStepTime = first.getStepTime();
        // A query exactly at the boundary goes to the first step.
        if (time <= firstStepTime) {
            return first.getSpeedAtTime(time);
        } else {
            return second.getSpeedAtTime(time - firstStepTime);
        }
    }

    @Override
    public double getSpeedAtDistance(double distance) {
        double firstStepDistance = first.getStepDistance();
        if (distance <= firstStepDistance) {
            return first.getSpeedAtDistance(distance);
        } else {
            return second.getSpeedAtDistance(distance - firstStepDistance);
        }
    }

    @Override
    public double getDistanceAtTime(double time) {
        double firstStepTime = first.getStepTime();
        if (time <= firstStepTime) {
            return first.getDistanceAtTime(time);
        }

        // For example, if the first step lasts 10 and covers 100, time 15 gives 100 plus the
        // second step's distance at time 5.
        return first.getStepDistance() + second.getDistanceAtTime(time - firstStepTime);
    }

    @Override
    public double getTimeAtDistance(double partialDistance) {
        double firstStepDistance = first.getStepDistance();
        // Distance is converted back to time the same way: within the first step it is answered
        // there, beyond it the first step's time is added.
        if (partialDistance <= firstStepDistance) {
            return first.getTimeAtDistance(partialDistance);
        } else {
            return first.getStepTime() + second.getTimeAtDistance(partialDistance - firstStepDistance);
        }
    }

    @Override
    public StepVariables append(StepVariables other) {
        return new CompositeStepVariables(this, other);
    }

    public StepVariables getFirst() {
        return first;
    }

    public StepVariables getSecond() {
        return second;
    }
}
