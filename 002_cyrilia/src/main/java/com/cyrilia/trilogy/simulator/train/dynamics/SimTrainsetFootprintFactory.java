/*
 * Combines a trainset with a train footprint into the footprint view that step calculators use.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.simulator.train.footprint.SimTrainFootprint;

public interface SimTrainsetFootprintFactory {

	SimTrainsetFootprint create(
			SimTrainset trainset, SimTrainFootprint trainFootprint);
	
}
