/*
 * Maps a driver input to one of five shared calculators by testing its runtime type against five
 * input classes in a fixed order.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.simulator.train.driver.AccelerationDriverInput;
import com.cyrilia.trilogy.simulator.train.driver.BrakingDriverInput;
import com.cyrilia.trilogy.simulator.train.driver.CoastingDriverInput;
import com.cyrilia.trilogy.simulator.train.driver.CruisingDriverInput;
import com.cyrilia.trilogy.simulator.train.driver.DriverInput;
import com.cyrilia.trilogy.simulator.train.driver.LookAheadDriverInput;

public class DriverInputCalculatorByTypeSelector implements DriverInputCalculatorSelector {

	/**
	 * These calculators are static and reused by every call and every selector instance, so they
	 * must not keep per-call state.
	 */
	private static final AccelerationDriverInputCalculator ACCELERATION = new AccelerationDriverInputCalculator();
	private static final BrakingDriverInputCalculator BRAKING = new BrakingDriverInputCalculator();
	private static final CoastingDriverInputCalculator COASTING = new CoastingDriverInputCalculator();
	private static final CruisingDriverInputCalculator CRUISING = new CruisingDriverInputCalculator();
	private static final LookAheadDriverInputCalculator LOOKAHEAD = new LookAheadDriverInputCalculator ();
	
	@Override
	@SuppressWarnings("unchecked")
	public DriverInputStepCalculator getCalculatorFor(DriverInput driverInput) {
		// The first matching check wins, so order matters only for an input that is an instance of
		// more than one of these classes. Any other type fails with IllegalArgumentException
		// naming its simple class name. A null input matches no check and fails with
		// NullPointerException when its class is read.
		if (driverInput instanceof AccelerationDriverInput)
			return ACCELERATION;
		else if (driverInput instanceof BrakingDriverInput)
			return BRAKING;
		else if (driverInput instanceof CoastingDriverInput)
			return COASTING;
		else if (driverInput instanceof CruisingDriverInput)
			return CRUISING;
		else if (driverInput instanceof LookAheadDriverInput)
			return LOOKAHEAD;
		else
			throw new IllegalArgumentException("Unsupported DriverInput: " + driverInput.getClass().getSimpleName());
	}
}
