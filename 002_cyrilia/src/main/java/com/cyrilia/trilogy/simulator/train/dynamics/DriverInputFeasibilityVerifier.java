/*
 * Checks whether one constrained driver input can be applied from a given step over the remaining
 * train footprint, returning the feasibility outcome.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.driver.ConstrainedDriverInput;
import com.cyrilia.trilogy.simulator.train.footprint.MutableSimTrainFootprint;

public interface DriverInputFeasibilityVerifier {

	DriverInputFeasibility verify(
			Step step, MutableSimTrainFootprint remainingTrainFootprint,
			SimTrainset trainset, ConstrainedDriverInput driverInput, StepCollector stepCollector);
}
