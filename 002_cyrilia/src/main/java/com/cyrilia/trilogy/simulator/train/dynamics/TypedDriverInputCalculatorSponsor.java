/*
 * Pairs a DriverInput subtype with the DriverInputStepCalculator that handles it.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.simulator.train.driver.DriverInput;

public interface TypedDriverInputCalculatorSponsor {

    Class<? extends DriverInput> getSupportedType();

    DriverInputStepCalculator getCalculator();

}
