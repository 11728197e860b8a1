/*
 * Works out a braking step. calculateStepConstants derives the braking force net of gradient
 * resistance and the acceleration that follows from it. calculateStepVariables shapes a step of
 * the given length that does not fall below the driver's down-to speed. The nested Factory picks
 * the strict subclass when the strict train dynamics option is enabled. That subclass only
 * overrides the checkTrainDynamics hook, which in this class accepts any force.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.simulation.settings.SimulationOptions;
import com.cyrilia.trilogy.simulation.settings.StrictTrainDynamicsSimulationOption;
import com.cyrilia.trilogy.simulator.factory.SimulationOptionsAwareSingletonFactory;
import com.cyrilia.trilogy.simulator.train.BoundedConstantAccelerationStepVariables;
import com.cyrilia.trilogy.simulator.train.ConstantAccelerationStepVariables;
import com.cyrilia.trilogy.simulator.train.ConstantSpeedStepVariables;
import com.cyrilia.trilogy.simulator.train.StepConstants;
import com.cyrilia.trilogy.simulator.train.StepVariables;
import com.cyrilia.trilogy.simulator.train.driver.BrakingDriverInput;
import com.cyrilia.trilogy.simulator.train.driver.DriverInput;

public class BrakingDriverInputCalculator implements DriverInputStepCalculator<BrakingDriverInput>, DriverInputCalculatorSponsor {

    public static class Factory implements SimulationOptionsAwareSingletonFactory {

        @Override
        public Object createInstance(SimulationOptions simulationOptions) {
            if (simulationOptions.isOptionEnabled(StrictTrainDynamicsSimulationOption.INSTANCE)) {
                return new StrictBrakingDriverInputCalculator();
            } else {
                return new BrakingDriverInputCalculator();
            }
        }
    }

    @Override
    public StepConstants calculateStepConstants(double initialSpeed,
                                                SimTrainset trainset, SimTrainsetFootprint trainsetFootprint,
                                                BrakingDriverInput driverInput) {
        // The driver can only brake towards a speed at or below the current one; otherwise Guava
        // throws IllegalArgumentException.
        Preconditions.checkArgument(initialSpeed >= driverInput.getDownToSpeed());

        // A standing train yields all-zero constants, so no effort is queried at zero speed.
        if (initialSpeed == 0) {
            return new StepConstants(0d, 0d, 0d, 0d, 0d);
        }

        double totalBrakingEffort = trainsetFootprint.getTotalBrakingEffort(initialSpeed, driverInput.getPerformance());
        double gradientResistance = trainsetFootprint.getGradientResistance();

        // Only gradient resistance offsets the braking effort here, not the total resistance used
        // by the acceleration calculator.
        double force = totalBrakingEffort - gradientResistance;

        checkTrainDynamics(force, trainsetFootprint);

        double acceleration = trainsetFootprint.getTrainset().getAcceleration(force);

        return new StepConstants(0d, totalBrakingEffort, gradientResistance, force, acceleration);
    }

    /**
     * Hook called before the acceleration is derived; this version accepts every force, including
     * one that would raise speed.
     */
    protected void checkTrainDynamics(double force, SimTrainsetFootprint trainsetFootprint) throws TrainDynamicsException {
    }

    @Override
    public StepVariables calculateStepVariables(double initialSpeed,
                                                SimTrainset trainset, SimTrainsetFootprint trainsetFootprint,
                                                BrakingDriverInput driverInput, StepConstants stepConstants, double stepTime) {
        double minSpeed = driverInput.getDownToSpeed();
        // Already at the down-to speed, the step holds speed whatever the constants say.
        if (initialSpeed == minSpeed) {
            return new ConstantSpeedStepVariables(stepTime, initialSpeed);
        }

        double acceleration = stepConstants.getAcceleration();
        if (acceleration == 0) {
            return new ConstantSpeedStepVariables(stepTime, initialSpeed);
        }

        double finalSpeed = initialSpeed + acceleration * stepTime;
        // When braking to a stop would leave a crawl of 0.1 or less, the acceleration is stretched
        // so speed reaches exactly zero at step end: from 2 over 4 time units at -0.48 the final
        // speed would be 0.08, so -0.5 is used instead.
        if (finalSpeed > 0 && finalSpeed <= 0.1 && minSpeed == 0) {
            return new ConstantAccelerationStepVariables(stepTime, -(initialSpeed / stepTime), initialSpeed);
        }
        // Otherwise a step that would drop below the down-to speed is bounded at it.
        if (finalSpeed >= minSpeed) {
            return new ConstantAccelerationStepVariables(stepTime, acceleration, initialSpeed);
        } else {
            return BoundedConstantAccelerationStepVariables.calculate(stepTime, acceleration, initialSpeed, minSpeed);
        }
    }

    @Override
    public boolean canSupport(DriverInput driverInput) {
        return driverInput instanceof BrakingDriverInput;
    }

    @Override
    public DriverInputStepCalculator getCalculator() {
        return this;
    }

    public static class StrictBrakingDriverInputCalculator extends BrakingDriverInputCalculator {

        @Override
        protected void checkTrainDynamics(double force, SimTrainsetFootprint trainsetFootprint) throws TrainDynamicsException {
            // A positive net force means speed would rise under braking, and strict mode rejects
            // it.
            if (force > 0) {
                throw new TrainDynamicsException("Not enough braking effort, speed increasing while braking on edge " + trainsetFootprint.getDescription());
            }
        }
    }
}
