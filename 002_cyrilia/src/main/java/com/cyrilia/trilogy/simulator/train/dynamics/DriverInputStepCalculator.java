/*
 * Per-input step calculation in two calls: first the constants from the initial speed, trainset,
 * footprint and input, then the variables, which also take those constants and the step time, so
 * callers must keep that order.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.simulator.train.StepConstants;
import com.cyrilia.trilogy.simulator.train.StepVariables;
import com.cyrilia.trilogy.simulator.train.driver.DriverInput;

public interface DriverInputStepCalculator<T extends DriverInput> {
	
	StepConstants calculateStepConstants(double initialSpeed, SimTrainset trainset, SimTrainsetFootprint trainsetFootprint, T driverInput);
		
	StepVariables calculateStepVariables(
			double initialSpeed, SimTrainset trainset, SimTrainsetFootprint trainsetFootprint,
			T driverInput, StepConstants stepConstants, double stepTime);
		
}
