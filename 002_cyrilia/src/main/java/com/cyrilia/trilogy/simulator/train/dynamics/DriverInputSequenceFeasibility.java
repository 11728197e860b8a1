/*
 * Result of checking a whole driver input sequence: feasibility, the unmet constraints when it
 * fails, and the steps.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.footprint.poi.UnmetConstraints;

import java.util.List;

public interface DriverInputSequenceFeasibility {
	
	boolean isFeasible();
	
	UnmetConstraints infeasibilityReason();
	
	List<Step> steps();
}
