/*
 * Marks a point of interest that counts only when isEnabled returns true for the given train.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointOfInterest;

public interface ConditionallyEnabledPointOfInterest extends PointOfInterest {
	public boolean isEnabled(SimTrain simTrain);
}
