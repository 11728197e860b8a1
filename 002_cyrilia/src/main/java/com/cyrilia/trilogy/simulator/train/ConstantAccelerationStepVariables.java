/*
 * Models one step of fixed duration under uniform acceleration, using v = v0 + a·t and s = v0·t +
 * a·t²/2 plus their inverses by distance. append chains this step with a following one into a
 * composite.
 */
package com.cyrilia.trilogy.simulator.train;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.simulator.train.dynamics.CompositeStepVariables;

public class ConstantAccelerationStepVariables implements StepVariables {

    private final double stepTime;
    private final double acceleration;
    private final double initialSpeed;

    public ConstantAccelerationStepVariables(double stepTime, double acceleration, double initialSpeed) {
        Preconditions.checkArgument(stepTime > 0.);
        // A non-zero acceleration keeps the divisions in getTimeAtDistance defined.
        Preconditions.checkArgument(acceleration != 0.);
        Preconditions.checkArgument(initialSpeed >= 0.);
        this.stepTime = stepTime;
        this.acceleration = acceleration;
        this.initialSpeed = initialSpeed;
    }

    @Override
    public double getStepTime() {
        return stepTime;
    }

    public double getAcceleration() {
        return acceleration;
    }

    @Override
    public double getInitialSpeed() {
        return initialSpeed;
    }

    @Override
    public double getFinalSpeed() {
        return initialSpeed + acceleration * stepTime;
    }

    @Override
    public double getStepDistance() {
        return initialSpeed * stepTime + acceleration / 2. * stepTime * stepTime;
    }

    @Override
    public double getSpeedAtTime(double time) {
        Preconditions.checkArgument(time >= 0. && time <= stepTime);
        return initialSpeed + acceleration * time;
    }

    @Override
    public double getDistanceAtTime(double time) {
        Preconditions.checkArgument(time >= 0. && time <= stepTime);
        return initialSpeed * time + acceleration / 2. * time * time;
    }

    @Override
    public double getTimeAtDistance(double partialDistance) {
        // Solves v0·t + a·t²/2 = d for the non-negative root. Example: v0 10, a 2, d 24 gives (−10
        // + √196) / 2 = 2. A negative acceleration also yields a positive time.
        Preconditions.checkArgument(partialDistance >= 0. && partialDistance <= getStepDistance());
        if (acceleration == 0.) {
        }
        return (-initialSpeed + Math.sqrt(2. * acceleration * partialDistance + initialSpeed * initialSpeed)) / (acceleration);
    }

    @Override
    public double getSpeedAtDistance(double distance) {
        Preconditions.checkArgument(distance >= 0. && distance <= getStepDistance());
        // From v² = v0² + 2·a·d, which needs no time. With the numbers above, √(100 + 96) = 14.
        return Math.sqrt(initialSpeed * initialSpeed + 2. * acceleration * distance);
    }

    @Override
    public StepVariables append(StepVariables other) {
        return new CompositeStepVariables(this, other);
    }

}
