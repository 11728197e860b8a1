/*
 * Exposes numeric values for a stretch of track, and lets callers choose a power supply from given
 * candidates and look up a speed for each speed type.
 */
package com.cyrilia.trilogy;

import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.util.Collection;

public interface TrackProperties {

    double getGradient();

    double getRadius();

    double getTunnelResistance();

    PowerSupply getPowerSupply(Collection<PowerSupply> powerSupplies);

    double getEdgeSpeed(SpeedType speedType);

}
