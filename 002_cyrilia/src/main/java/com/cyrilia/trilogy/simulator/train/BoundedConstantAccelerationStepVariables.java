/*
 * Splits a step into constant acceleration until a bound speed is reached, then constant speed at
 * that bound for the rest of the step. The two parts are chained in a composite, and only
 * calculate can build one.
 */
package com.cyrilia.trilogy.simulator.train;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.simulator.train.dynamics.CompositeStepVariables;

public class BoundedConstantAccelerationStepVariables extends CompositeStepVariables {

    private BoundedConstantAccelerationStepVariables(StepVariables first, StepVariables second) {
        super(first, second);
    }

    public static StepVariables calculate(double stepTime, double acceleration, double initialSpeed, double boundSpeed) {
        Preconditions.checkArgument(stepTime > 0.);
        Preconditions.checkArgument(initialSpeed >= 0.);
        Preconditions.checkArgument(boundSpeed >= 0.);
        Preconditions.checkArgument(Double.isFinite(acceleration));
        Preconditions.checkArgument(acceleration != 0.);
        // Time needed to reach the bound. Example: initial 4, bound 10, acceleration 2 gives 3;
        // braking from 10 to 4 at -2 also gives 3.
        double constantAccelerationStepTime = (boundSpeed - initialSpeed) / acceleration;
        // The bound must be reached strictly inside the step, so both parts have positive
        // duration.
        Preconditions.checkArgument(constantAccelerationStepTime > 0. && constantAccelerationStepTime < stepTime, "Not a bounded constant acceleration step");
        StepVariables constantAccelerationStepVariables = new ConstantAccelerationStepVariables(constantAccelerationStepTime, acceleration, initialSpeed);
        // Example: a 10-second step with 3 seconds of acceleration leaves 7 seconds at speed 10.
        double constantSpeedStepTime = stepTime - constantAccelerationStepTime;
        StepVariables constantSpeedStepVariables = new ConstantSpeedStepVariables(constantSpeedStepTime, boundSpeed);
        return new BoundedConstantAccelerationStepVariables(constantAccelerationStepVariables, constantSpeedStepVariables);
    }

}
