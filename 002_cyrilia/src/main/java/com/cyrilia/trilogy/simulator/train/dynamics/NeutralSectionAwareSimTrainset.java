/*
 * Trainset wrapper that gives zero tractive effort for any power supply in its disabled collection
 * and delegates everything else to the wrapped trainset.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;

import java.util.Collection;

public class NeutralSectionAwareSimTrainset extends SimTrainsetAdapter {

	private final Collection<PowerSupply> disabledPowerSupplies;
	
	public NeutralSectionAwareSimTrainset(SimTrainset inner, Collection<PowerSupply> disabledPowerSupplies) {
		super(inner);
		this.disabledPowerSupplies = disabledPowerSupplies;
	}
	
	@Override
	public double getTotalTractiveEffort(
			double speed, double driverPerformance, double adhesionFactor, PowerSupply powerSupply) {
		// Membership uses the collection's contains, so PowerSupply equality decides which
		// supplies are cut.
		if (disabledPowerSupplies.contains(powerSupply))
			return 0;
		else
			return super.getTotalTractiveEffort(speed, driverPerformance, adhesionFactor, powerSupply);
	}
}
