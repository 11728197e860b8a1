/*
 * Defines regulations as a pair of resolvers, one for speed types and one for power supplies. It
 * also lists the MIME types under which regulations and their parts are handled.
 */
package com.cyrilia.trilogy.regulations.model;

import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupplies;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupplyResolver;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedTypeResolver;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedTypes;

import org.openide.util.Lookup;

public interface Regulations {

	public static final String MIME_TYPE = "text/regulations+xml";

	/**
	 * Returns a new array on each call, in this order: regulations, speed types, power supplies.
	 */
	public static String[] getMimeTypes() {
		return new String[] { MIME_TYPE, SpeedTypes.MIME_TYPE,
				PowerSupplies.MIME_TYPE };
	}

	public SpeedTypeResolver getSpeedTypeResolver();

	public PowerSupplyResolver getPowerSupplyResolver();

	public static Regulations fromLookup(Lookup l) {
		final Regulations res = l.lookup(Regulations.class);
		// The fallback means this never returns null, so callers can use the resolvers without
		// checking.
		return res != null ? res : new EmptyRegulations();
	}
}
