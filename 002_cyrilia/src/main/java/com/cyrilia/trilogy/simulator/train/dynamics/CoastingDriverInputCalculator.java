/*
 * Works out a coasting step, in which only resistance acts, between the driver's down-to speed and
 * the lower of the up-to speed and the trainset's maximum speed. calculateStepConstants derives
 * the free acceleration. At either limit it instead returns zero force and acceleration so speed
 * is held, after checking through hooks that the braking or traction needed to hold it is
 * available. calculateStepVariables then bounds a step at whichever limit it would cross. The
 * Factory chooses the strict subclass, whose hooks throw, when the strict train dynamics option is
 * enabled.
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
import com.cyrilia.trilogy.simulator.train.driver.CoastingDriverInput;
import com.cyrilia.trilogy.simulator.train.driver.DriverInput;

public class CoastingDriverInputCalculator implements DriverInputStepCalculator<CoastingDriverInput>, DriverInputCalculatorSponsor {

    public static class Factory implements SimulationOptionsAwareSingletonFactory {

        @Override
        public Object createInstance(SimulationOptions simulationOptions) {
            if (simulationOptions.isOptionEnabled(StrictTrainDynamicsSimulationOption.INSTANCE)) {
                return new StrictCoastingDriverInputCalculator();
            } else {
                return new CoastingDriverInputCalculator();
            }
        }
    }

    @Override
    public StepConstants calculateStepConstants(double initialSpeed, SimTrainset trainset,
                                                SimTrainsetFootprint trainsetFootprint, CoastingDriverInput driverInput) {
        // A standing train cannot coast; zero or negative speed fails the Guava precondition.
        Preconditions.checkArgument(initialSpeed > 0);

        double totalResistance = trainsetFootprint.getTotalResistance(initialSpeed);
        // With no traction or braking the net force is the resistance reversed, so a negative
        // total resistance makes the train speed up.
        double force = -totalResistance;
        double acceleration = trainsetFootprint.getTrainset().getAcceleration(force);

        double maxSpeed = Math.min(driverInput.getUpToSpeed(), trainset.getMaximumSpeed());
        double minSpeed = driverInput.getDownToSpeed();

        // At the upper limit and still gaining speed, the train would have to brake to hold: the
        // maximum braking force net of gradient resistance is checked, then speed is held with
        // zero force.
        if (initialSpeed == maxSpeed && acceleration > 0) {
            double maxBrakingEffort = trainsetFootprint.getTotalBrakingEffort(initialSpeed, driverInput.getMaxBrakingPerformance());
            double gradientResistance = trainsetFootprint.getGradientResistance();

            double forceWhenBraking = maxBrakingEffort - gradientResistance;
            checkBrakingEffort(forceWhenBraking, trainsetFootprint);
            return new StepConstants(0d, totalResistance, totalResistance, 0d, 0d);
        } else if (initialSpeed == minSpeed && acceleration < 0) {
            double totalTractiveEffort = trainsetFootprint.getTotalTractiveEffort(initialSpeed, driverInput.getMaxAccelerationPerformance());

            double forceWhenAccelerating = totalTractiveEffort - totalResistance;
            checkTractiveEffort(forceWhenAccelerating, trainsetFootprint);
            return new StepConstants(0d, totalResistance, totalResistance, 0d, 0d);
        } else {
            return new StepConstants(0d, 0d, totalResistance, force, acceleration);
        }
    }

    /**
     * Hooks that accept any force in this class; the strict subclass overrides both.
     */
    protected void checkTractiveEffort(double forceWhenAccelerating, SimTrainsetFootprint trainsetFootprint) throws TrainDynamicsException {
    }

    protected void checkBrakingEffort(double forceWhenBraking, SimTrainsetFootprint trainsetFootprint) throws TrainDynamicsException {
    }

    @Override
    public StepVariables calculateStepVariables(double initialSpeed,
                                                SimTrainset trainset, SimTrainsetFootprint trainsetFootprint,
                                                CoastingDriverInput driverInput, StepConstants stepConstants, double maxStepTime) {
        double minSpeed = driverInput.getDownToSpeed();
        double maxSpeed = Math.min(driverInput.getUpToSpeed(), trainset.getMaximumSpeed());
        // The step must start inside the coasting band, because the constants only hold speed
        // exactly at its edges.
        Preconditions.checkArgument(minSpeed <= initialSpeed, "Min speed %s must be <= Initial Speed %s", minSpeed, initialSpeed);
        Preconditions.checkArgument(maxSpeed >= initialSpeed, "Max speed %s must be >= Initial Speed %s", maxSpeed, initialSpeed);
        double acceleration = stepConstants.getAcceleration();

        double finalSpeed = initialSpeed + acceleration * maxStepTime;
        // For example, from 20 at -0.2 over 60 time units the final speed would be 8; with a
        // down-to speed of 10 the step is bounded at 10.
        if (acceleration < 0) {
            if (finalSpeed >= minSpeed) {
                return new ConstantAccelerationStepVariables(maxStepTime, acceleration, initialSpeed);
            } else {
                return BoundedConstantAccelerationStepVariables.calculate(maxStepTime, acceleration, initialSpeed, minSpeed);
            }
        } else if (acceleration > 0) {
            if (finalSpeed <= maxSpeed) {
                return new ConstantAccelerationStepVariables(maxStepTime, acceleration, initialSpeed);
            } else {
                return BoundedConstantAccelerationStepVariables.calculate(maxStepTime, acceleration, initialSpeed, maxSpeed);
            }
        } else {
            return new ConstantSpeedStepVariables(maxStepTime, initialSpeed);
        }
    }

    @Override
    public boolean canSupport(DriverInput driverInput) {
        return driverInput instanceof CoastingDriverInput;
    }

    @Override
    public DriverInputStepCalculator getCalculator() {
        return this;
    }

    public static class StrictCoastingDriverInputCalculator extends CoastingDriverInputCalculator {

        @Override
        protected void checkTractiveEffort(double forceWhenAccelerating, SimTrainsetFootprint trainsetFootprint) throws TrainDynamicsException {
            // Traction that cannot overcome resistance leaves a negative force, so the train could
            // not hold its minimum speed.
            if (forceWhenAccelerating < 0) {
                throw new TrainDynamicsException("Not enough tractive effort on edge " + trainsetFootprint.getDescription());
            }
        }

        @Override
        protected void checkBrakingEffort(double forceWhenBraking, SimTrainsetFootprint trainsetFootprint) throws TrainDynamicsException {
            // A positive force means braking cannot stop speed rising at the upper limit.
            if (forceWhenBraking > 0) {
                throw new TrainDynamicsException("Not enough braking effort on edge " + trainsetFootprint.getDescription());
            }
        }
    }
}
