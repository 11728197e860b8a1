/*
 * Works out one acceleration step of a simulated train. calculateStepConstants turns the current
 * speed, the trainset, its footprint and the driver's performance setting into traction,
 * resistance, net force and acceleration. calculateStepVariables then uses those constants to
 * shape a step of the given length. The speed ceiling is the lowest of the driver's up-to speed,
 * the footprint's maximum traction speed and the trainset's maximum speed, and a step that would
 * overshoot it is bounded there. canSupport and getCalculator let the class offer itself for
 * AccelerationDriverInput.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.simulator.train.BoundedConstantAccelerationStepVariables;
import com.cyrilia.trilogy.simulator.train.ConstantAccelerationStepVariables;
import com.cyrilia.trilogy.simulator.train.ConstantSpeedStepVariables;
import com.cyrilia.trilogy.simulator.train.StepConstants;
import com.cyrilia.trilogy.simulator.train.StepVariables;
import com.cyrilia.trilogy.simulator.train.driver.AccelerationDriverInput;
import com.cyrilia.trilogy.simulator.train.driver.DriverInput;

public class AccelerationDriverInputCalculator implements DriverInputStepCalculator<AccelerationDriverInput>, DriverInputCalculatorSponsor {

	@Override
	public StepConstants calculateStepConstants(double initialSpeed,
			SimTrainset trainset, SimTrainsetFootprint trainsetFootprint,
			AccelerationDriverInput driverInput) {
		
		double upToSpeed = Math.min(driverInput.getUpToSpeed(), Math.min(trainsetFootprint.getMaximumTractionSpeed(), trainset.getMaximumSpeed()));
		
		// Already at the ceiling, tractive effort is set equal to resistance so speed holds; if
		// even full traction cannot match resistance, the shortfall becomes a negative force and
		// the train slows.
		if(initialSpeed == upToSpeed) {
			double totalResistance = trainsetFootprint.getTotalResistance(initialSpeed);
			double maxTractiveEffort = trainsetFootprint.getTotalTractiveEffort(initialSpeed, driverInput.getPerformance());
			if(totalResistance <= maxTractiveEffort) {
				return new StepConstants(totalResistance, 0d, totalResistance, 0d, 0d);
			} else {
				double force = maxTractiveEffort - totalResistance;
				double acceleration = trainset.getAcceleration(force);
				return new StepConstants(maxTractiveEffort, 0d, totalResistance, force, acceleration);
			}
		} else if(initialSpeed > upToSpeed) {
			throw new TrainDynamicsException("Accelerating when faster than target speed");
		}

		// Below the ceiling the full tractive effort for the driver's performance setting is
		// applied against the resistance at the current speed.
		double totalTractiveEffort = trainsetFootprint.getTotalTractiveEffort(initialSpeed, driverInput.getPerformance());
		double totalResistance = trainsetFootprint.getTotalResistance(initialSpeed);
		double force = totalTractiveEffort - totalResistance;
		double acceleration = trainset.getAcceleration(force);
		
		return new StepConstants(totalTractiveEffort, 0d, totalResistance, force, acceleration);
	}

	@Override
	public StepVariables calculateStepVariables(double initialSpeed,
			SimTrainset trainset, SimTrainsetFootprint trainsetFootprint,
			AccelerationDriverInput driverInput, StepConstants stepConstants,
			double stepTime) {
		double acceleration = stepConstants.getAcceleration();
		// Zero acceleration, whether from the held-speed case or from balanced forces, becomes a
		// constant-speed step.
		if(acceleration == 0) {
			return new ConstantSpeedStepVariables(stepTime, initialSpeed);
		}
		
		double finalSpeed = initialSpeed + acceleration * stepTime;
		// A speed that would reach zero or less during an acceleration step means traction lost to
		// resistance, and this throws.
		if(finalSpeed <= 0) {
			throw new TrainDynamicsException("Not enough tractive effort, train stopped while accelerating, on edge " + trainsetFootprint.getDescription());
		}
		double maxSpeed = calculateMaxSpeed(trainset, trainsetFootprint, driverInput, stepConstants);

		// For example, starting at 10 with acceleration 0.5 over 10 time units gives a final speed
		// of 15; with a ceiling of 12 the step goes to BoundedConstantAccelerationStepVariables
		// with 12 as the bound.
		if(finalSpeed <= maxSpeed) {
			return new ConstantAccelerationStepVariables(stepTime, acceleration, initialSpeed);
		} else if(maxSpeed == initialSpeed) {
			return new ConstantSpeedStepVariables(stepTime, initialSpeed);
		} else {
			return BoundedConstantAccelerationStepVariables.calculate(stepTime, acceleration, initialSpeed, maxSpeed);
		}
	}
	
	/**
	 * With no traction, the traction speed limit does not apply: a train that is not gaining speed
	 * gets no ceiling at all, and one that is gaining speed is capped only by the driver's and the
	 * trainset's limits.
	 */
	double calculateMaxSpeed(SimTrainset trainset, SimTrainsetFootprint trainsetFootprint, AccelerationDriverInput driverInput, StepConstants stepConstants) {
		if(stepConstants.getTotalTractiveEffort() == 0) {
			if(stepConstants.getAcceleration() <= 0) {
				return Double.POSITIVE_INFINITY;
			} else {
				return Math.min(driverInput.getUpToSpeed(), trainset.getMaximumSpeed());
			}
		} else {
			return Math.min(driverInput.getUpToSpeed(), Math.min(trainsetFootprint.getMaximumTractionSpeed(), trainset.getMaximumSpeed()));
		}
	}

	@Override
	public boolean canSupport(DriverInput driverInput) {
		return driverInput instanceof AccelerationDriverInput;
	}

	@Override
	public DriverInputStepCalculator getCalculator() {
		return this;
	}

}
