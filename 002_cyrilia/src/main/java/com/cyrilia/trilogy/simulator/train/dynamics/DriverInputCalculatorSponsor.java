/*
 * Lets a calculator declare which driver inputs it handles and supply itself.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.simulator.train.driver.DriverInput;

public interface DriverInputCalculatorSponsor {
	
	boolean canSupport(DriverInput driverInput);
	DriverInputStepCalculator getCalculator();
}
