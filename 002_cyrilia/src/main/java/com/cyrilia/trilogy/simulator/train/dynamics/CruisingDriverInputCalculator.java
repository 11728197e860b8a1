/*
 * Works out a cruising step towards the driver's target speed. Below the target the train
 * accelerates with maximum traction, above it the train brakes with maximum braking net of
 * gradient resistance, and at the target it holds speed with just enough traction or braking.
 * calculateStepConstants builds these constants, and calculateStepVariables bounds a step at the
 * target when it would carry the speed across. Only the braking cases pass through the
 * checkBrakingEffort hook, which accepts anything here and throws in the strict subclass that the
 * Factory picks when the strict train dynamics option is enabled.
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
import com.cyrilia.trilogy.simulator.train.driver.CruisingDriverInput;
import com.cyrilia.trilogy.simulator.train.driver.DriverInput;

public class CruisingDriverInputCalculator implements DriverInputStepCalculator<CruisingDriverInput>, DriverInputCalculatorSponsor {

    public static class Factory implements SimulationOptionsAwareSingletonFactory {

        @Override
        public Object createInstance(SimulationOptions simulationOptions) {
            if (simulationOptions.isOptionEnabled(StrictTrainDynamicsSimulationOption.INSTANCE)) {
                return new StrictCruisingDriverInputCalculator();
            } else {
                return new CruisingDriverInputCalculator();
            }
        }
    }

    @Override
    public StepConstants calculateStepConstants(double initialSpeed,
                                                SimTrainset trainset, SimTrainsetFootprint trainsetFootprint,
                                                CruisingDriverInput driverInput) {
        // Both the current and the target speed must be positive, otherwise Guava throws
        // IllegalArgumentException.
        Preconditions.checkArgument(initialSpeed > 0, "Initial cruising speed must be greater than 0");

        double targetSpeed = driverInput.getTargetSpeed();
        Preconditions.checkArgument(targetSpeed > 0);

        // At the target, the sign of total resistance picks the case: positive resistance needs
        // traction, zero needs nothing, and negative would speed the train up and so needs
        // braking.
        if (initialSpeed == targetSpeed) {
            double totalResistance = trainsetFootprint.getTotalResistance(initialSpeed);
            if (totalResistance > 0) {
                double maxTractiveEffort = trainsetFootprint.getTotalTractiveEffort(initialSpeed, driverInput.getMaxAccelerationPerformance());
                // When full traction cannot match resistance, the train falls below the target
                // with the shortfall as a negative force.
                if (totalResistance <= maxTractiveEffort) {
                    return new StepConstants(totalResistance, 0d, totalResistance, 0d, 0d);
                } else {
                    double force = maxTractiveEffort - totalResistance;
                    double acceleration = trainset.getAcceleration(force);
                    return new StepConstants(maxTractiveEffort, 0d, totalResistance, force, acceleration);
                }
            } else if (totalResistance == 0) {
                return new StepConstants(0d, 0d, 0d, 0d, 0d);
            } else {
                // Holding against negative resistance only checks the maximum braking force net of
                // gradient resistance; the constants themselves carry zero force and acceleration.
                double maxBrakingEffort = trainsetFootprint.getTotalBrakingEffort(initialSpeed, driverInput.getMaxBrakingPerformance());
                double gradientResistance = trainsetFootprint.getGradientResistance();
                double force = maxBrakingEffort - gradientResistance;

                checkBrakingEffort(force, trainsetFootprint);
                return new StepConstants(0d, totalResistance, totalResistance, 0d, 0d);
            }
        } else if (initialSpeed < targetSpeed) {
            // Below the target, maximum traction for the driver's setting works against total
            // resistance.
            double totalTractiveEffort = trainsetFootprint.getTotalTractiveEffort(initialSpeed, driverInput.getMaxAccelerationPerformance());
            double totalResistance = trainsetFootprint.getTotalResistance(initialSpeed);
            double force = totalTractiveEffort - totalResistance;
            double acceleration = trainset.getAcceleration(force);

            return new StepConstants(totalTractiveEffort, 0d, totalResistance, force, acceleration);
        } else {
            // Above the target, braking is offset only by gradient resistance, as in the braking
            // calculator.
            double totalBrakingEffort = trainsetFootprint.getTotalBrakingEffort(initialSpeed, driverInput.getMaxBrakingPerformance());
            double gradientResistance = trainsetFootprint.getGradientResistance();
            double force = totalBrakingEffort - gradientResistance;

            checkBrakingEffort(force, trainsetFootprint);

            double acceleration = trainsetFootprint.getTrainset().getAcceleration(force);

            return new StepConstants(0d, totalBrakingEffort, gradientResistance, force, acceleration);
        }
    }

    protected void checkBrakingEffort(double force, SimTrainsetFootprint trainsetFootprint) throws TrainDynamicsException {
    }

    @Override
    public StepVariables calculateStepVariables(double initialSpeed,
                                                SimTrainset trainset, SimTrainsetFootprint trainsetFootprint,
                                                CruisingDriverInput driverInput, StepConstants stepConstants, double stepTime) {
        double acceleration = stepConstants.getAcceleration();
        // Zero acceleration, from a held target or balanced forces, gives a constant-speed step.
        if (acceleration == 0) {
            return new ConstantSpeedStepVariables(stepTime, initialSpeed);
        }

        double finalSpeed = initialSpeed + acceleration * stepTime;
        // The step is bounded at the target whenever it would carry the speed past it, from
        // below while accelerating or from above while braking.
        double maxSpeed = driverInput.getTargetSpeed();
        boolean passesTarget = acceleration > 0 ? finalSpeed > maxSpeed : initialSpeed > maxSpeed && finalSpeed < maxSpeed;
        // A negative final speed throws only when the target cannot stop the step first, such as a
        // train below target whose full traction is less than resistance.
        if (finalSpeed < 0 && !passesTarget) {
            throw new TrainDynamicsException("Not enough tractive effort on edge " + trainsetFootprint.getDescription());
        }
        // For example, from 30 towards a target of 25 at -1 over 10 time units the speed would end
        // at 20, past the target, so the step is bounded at 25; from 20 at 0.5 over 20 it would
        // reach 30 and is likewise bounded at 25.
        if (!passesTarget) {
            return new ConstantAccelerationStepVariables(stepTime, acceleration, initialSpeed);
        } else {
            return BoundedConstantAccelerationStepVariables.calculate(stepTime, acceleration, initialSpeed, maxSpeed);
        }
    }

    @Override
    public boolean canSupport(DriverInput driverInput) {
        return driverInput instanceof CruisingDriverInput;
    }

    @Override
    public DriverInputStepCalculator getCalculator() {
        return this;
    }

    public static class StrictCruisingDriverInputCalculator extends CruisingDriverInputCalculator {

        @Override
        protected void checkBrakingEffort(double force, SimTrainsetFootprint trainsetFootprint) throws TrainDynamicsException {
            // A positive force means braking cannot bring speed down or hold it, which strict mode
            // rejects.
            if (force > 0) {
                throw new TrainDynamicsException("Not enough braking effort on edge " + trainsetFootprint.getDescription());
            }
        }
    }
}
