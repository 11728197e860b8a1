/*
 * Result of checking one driver input: whether it is feasible, why not, and the resulting step.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.footprint.poi.UnmetConstraints;

public interface DriverInputFeasibility {
	
	boolean isFeasible();
	
	UnmetConstraints infeasibilityReason();
	
	Step finalState();
}
