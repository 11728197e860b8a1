/*
 * Trainset wrapper that caps tractive effort so that effort times speed stays within an available
 * power, derived by a value specification from the trainset's total power for the supply.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.ValueSpecification;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;

public class MaximumAvailablePowerAwareSimTrainset extends SimTrainsetAdapter {

	private final ValueSpecification maximumPowerSpec;
	
	public MaximumAvailablePowerAwareSimTrainset(SimTrainset inner, ValueSpecification maximumPowerSpec) {
		super(inner);
		this.maximumPowerSpec = maximumPowerSpec;
	}
	
	@Override
	public SimTrainset getInner() {
		return super.getInner();
	}
	
	@Override
	public double getTotalTractiveEffort(
			double speed, double driverPerformance, double adhesionFactor, PowerSupply powerSupply) {
		final double tractiveEffort = super.getTotalTractiveEffort(speed, driverPerformance, adhesionFactor, powerSupply);
		final double trainsetMaximumPower = getTotalPower(powerSupply);
		final double availablePower = maximumPowerSpec.getNewValue(trainsetMaximumPower);
		// Example: effort 200 at speed 10 needs 2000. With 1500 available it returns 150. At speed
		// 0 the required power is 0, so the cap is skipped unless the available power is negative.
		final double requiredPower = tractiveEffort * speed;
		if (requiredPower <= availablePower)
			return tractiveEffort;
		else
			return availablePower / speed;
	}
}
