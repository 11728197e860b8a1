/*
 * Supplies a Regulations that holds nothing, so callers get a working object instead of null when
 * no regulations are available. Both resolvers answer every lookup and default query with null and
 * every listing with an empty list. The getters return the shared resolver INSTANCE singletons, so
 * each call gives back the same object.
 */
package com.cyrilia.trilogy.regulations.model;

import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupplyResolver;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedTypeResolver;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Regulations used when no real one is provided
 * 
 */
public class EmptyRegulations implements Regulations {
	public static class EmptySpeedTypeResolver implements SpeedTypeResolver {
		public static SpeedTypeResolver INSTANCE = new EmptySpeedTypeResolver();

		@Override
		public SpeedType fromUUID(String uuid) {
			return null;
		}

		@Override
		public List<SpeedType> getAll() {
			// Callers can iterate the result safely; it simply has zero elements and does not
			// support adding.
			return Collections.emptyList();
		}

		@Override
		public SpeedType getRoot() {
			return null;
		}
	}

	public static class EmptyPowerSupplyResolver implements
			PowerSupplyResolver {
		public static final PowerSupplyResolver INSTANCE = new EmptyPowerSupplyResolver();

		@Override
		public PowerSupply fromUUID(String uuid) {
			return null;
		}

		@Override
		public Collection<PowerSupply> getPowerSupplies() {
			return Collections.emptyList();
		}

		@Override
		public PowerSupply getDefaultPowerSupply() {
			return null;
		}
	}

	public static Regulations INSTANCE = new EmptyRegulations();

	@Override
	public SpeedTypeResolver getSpeedTypeResolver() {
		return EmptySpeedTypeResolver.INSTANCE;
	}

	@Override
	public PowerSupplyResolver getPowerSupplyResolver() {
		return EmptyPowerSupplyResolver.INSTANCE;
	}
}
