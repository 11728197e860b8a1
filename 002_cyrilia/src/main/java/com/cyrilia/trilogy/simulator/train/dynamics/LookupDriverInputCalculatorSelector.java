/*
 * Selects a calculator by asking each sponsor registered in a NetBeans Lookup whether it supports
 * the input, in the order the lookup returned them; the first that does supplies the calculator.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import static com.google.common.base.Preconditions.checkArgument;

import com.cyrilia.trilogy.simulator.train.driver.DriverInput;

import java.util.ArrayList;
import java.util.Collection;

import org.openide.util.Lookup;

@SuppressWarnings("unchecked")
public class LookupDriverInputCalculatorSelector implements DriverInputCalculatorSelector {

	private final Collection<DriverInputCalculatorSponsor> sponsors;
	
	public LookupDriverInputCalculatorSelector(Lookup lookup) {
		// The sponsors are copied once, so sponsors registered later are never seen. An empty
		// result makes construction fail with IllegalArgumentException.
		sponsors = new ArrayList<>(lookup.lookupAll(DriverInputCalculatorSponsor.class));
		checkArgument(!sponsors.isEmpty(), "No %s found on the lookup", DriverInputCalculatorSponsor.class.getSimpleName());
	}
	
	@Override
	public DriverInputStepCalculator getCalculatorFor(
			DriverInput driverInput) {
		for (DriverInputCalculatorSponsor sponsor: sponsors) {
			if (sponsor.canSupport(driverInput))
				return sponsor.getCalculator();
		}
		// If no sponsor matches, it fails with IllegalArgumentException naming the input's class.
		throw new IllegalArgumentException("Unsupported DriverInput: " + driverInput.getClass().getSimpleName());
	}

}
