/*
 * Pairs a SpeedTypes with a PowerSupplies and exposes each one as its resolver. The getters return
 * the stored objects themselves, so changes made through them show up in this regulations.
 */
package com.cyrilia.trilogy.regulations.model;

import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupplies;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupplyResolver;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedTypeResolver;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedTypes;

public class RegulationsImpl implements Regulations {
	private final SpeedTypes speedTypes;

	private final PowerSupplies powerSupplies;

	/**
	 * Both arguments are stored as given, with no null check, and a getter returns whatever was
	 * passed.
	 */
	public RegulationsImpl(SpeedTypes speedTypes, PowerSupplies powerSupplies) {
		this.speedTypes = speedTypes;
		this.powerSupplies = powerSupplies;
	}

	@Override
	public SpeedTypeResolver getSpeedTypeResolver() {
		return speedTypes;
	}

	@Override
	public PowerSupplyResolver getPowerSupplyResolver() {
		return powerSupplies;
	}
}
