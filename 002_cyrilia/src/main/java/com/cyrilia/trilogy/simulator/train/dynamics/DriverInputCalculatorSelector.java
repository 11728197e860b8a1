/*
 * Strategy that returns the step calculator for a given driver input.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.simulator.train.driver.DriverInput;

public interface DriverInputCalculatorSelector {
	
	DriverInputStepCalculator getCalculatorFor(DriverInput driverInput);
}
