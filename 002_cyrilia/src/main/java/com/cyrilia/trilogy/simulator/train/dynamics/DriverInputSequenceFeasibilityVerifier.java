/*
 * Checks a driver input sequence from an initial step over the remaining train footprint for a
 * trainset, returning its feasibility with the steps.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.driver.DriverInputSequence;
import com.cyrilia.trilogy.simulator.train.footprint.MutableSimTrainFootprint;

public interface DriverInputSequenceFeasibilityVerifier {
	
	DriverInputSequenceFeasibility verify(
			Step initialStep, MutableSimTrainFootprint remainingTrainFootprint,
			SimTrainset trainset, DriverInputSequence driverInputSequence);
}
