/*
 * Step calculator for look-ahead inputs: rather than deriving motion from forces, it picks the
 * constant acceleration that covers the input's distance in exactly the step time. It also acts as
 * its own sponsor, so sponsor-based selection can find it.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.simulator.train.ConstantAccelerationStepVariables;
import com.cyrilia.trilogy.simulator.train.StepConstants;
import com.cyrilia.trilogy.simulator.train.StepVariables;
import com.cyrilia.trilogy.simulator.train.driver.DriverInput;
import com.cyrilia.trilogy.simulator.train.driver.LookAheadDriverInput;

public class LookAheadDriverInputCalculator implements
		DriverInputStepCalculator<LookAheadDriverInput>,
		DriverInputCalculatorSponsor {
	
	@Override
	public StepConstants calculateStepConstants(
			double initialSpeed, SimTrainset trainset,
			SimTrainsetFootprint trainsetFootprint,
			LookAheadDriverInput driverInput) {
		// The constants carry only the initial speed; the other four values are zero.
		return new StepConstants(initialSpeed, 0, 0, 0, 0);
	}

	@Override
	public StepVariables calculateStepVariables(
			double initialSpeed, SimTrainset trainset,
			SimTrainsetFootprint trainsetFootprint,
			LookAheadDriverInput driverInput, StepConstants stepConstants, 
			double stepTime) {
		// Example: distance 100, stepTime 10 and initialSpeed 5 give 2 * (1 - 0.5) = 1, and 5*10 +
		// 1*100/2 = 100 checks out. A zero stepTime gives a non-finite acceleration instead of an
		// exception.
		final double distance = driverInput.getDistance();
		// constant acceleration covering the distance in stepTime: s = v0*t + a*t^2/2
		final double acceleration = 2.0 * (distance / (stepTime * stepTime) - initialSpeed / stepTime);
		
		return new ConstantAccelerationStepVariables(stepTime, acceleration, initialSpeed);
	}
	
	@Override
	public boolean canSupport(DriverInput driverInput) {
		return driverInput instanceof LookAheadDriverInput;
	}
	
	@Override
	public DriverInputStepCalculator getCalculator() {
		// Returns this same instance, so every caller shares one calculator.
		return this;
	}
}
