/*
 * Lets callers find a power supply by UUID, list all supplies and get a default; fromUUID may
 * return null.
 */
package com.cyrilia.trilogy.regulations.powersupplies.model;

import java.util.Collection;

import org.netbeans.api.annotations.common.CheckForNull;
import org.netbeans.api.annotations.common.NonNull;

public interface PowerSupplyResolver {
	@CheckForNull
	public abstract PowerSupply fromUUID(String uuid);

	@NonNull
	public Collection<PowerSupply> getPowerSupplies();

	public PowerSupply getDefaultPowerSupply();
}
