/*
 * Models one step of fixed duration at unchanging speed, so distance is speed times time and every
 * speed query returns the initial speed. A zero step time is accepted, which lets a composite
 * carry an empty constant-speed part.
 */
package com.cyrilia.trilogy.simulator.train;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.simulator.train.dynamics.CompositeStepVariables;

public class ConstantSpeedStepVariables implements StepVariables {

    private final double stepTime;
    private final double initialSpeed;

    public ConstantSpeedStepVariables(double stepTime, double initialSpeed) {
        Preconditions.checkArgument(stepTime >= 0.);
        Preconditions.checkArgument(initialSpeed >= 0.);
        this.stepTime = stepTime;
        this.initialSpeed = initialSpeed;
    }

    @Override
    public double getStepTime() {
        return stepTime;
    }

    @Override
    public double getInitialSpeed() {
        return initialSpeed;
    }

    @Override
    public double getFinalSpeed() {
        return initialSpeed;
    }

    @Override
    public double getStepDistance() {
        // Example: 7 seconds at speed 10 covers 70.
        return initialSpeed * stepTime;
    }

    @Override
    public double getSpeedAtTime(double time) {
        Preconditions.checkArgument(time >= 0. && time <= stepTime);
        return initialSpeed;
    }

    @Override
    public double getSpeedAtDistance(double distance) {
        Preconditions.checkArgument(distance >= 0. && distance <= getStepDistance());
        return initialSpeed;
    }

    @Override
    public double getDistanceAtTime(double time) {
        return initialSpeed * time;
    }

    @Override
    public double getTimeAtDistance(double distance) {
        Preconditions.checkArgument(distance >= 0. && distance <= getStepDistance());
        // Inverts distance = speed × time. Example: 35 of the 70 above takes 3.5.
        return distance / initialSpeed;
    }

    @Override
    public StepVariables append(StepVariables other) {
        return new CompositeStepVariables(this, other);
    }

}
