/*
 * Type-safe factory that wraps each StochasticPerformances object in a new
 * StochasticSimTrainPerformances, declaring both types to its base class.
 */
package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.simulation.stochastic.StochasticPerformances;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;

public class StochasticSimTrainPerformancesFactory extends TypeSafeSimEntityFactory<StochasticPerformances, SimTrainPerformances> {
	
	public StochasticSimTrainPerformancesFactory() {
		super(StochasticPerformances.class, SimTrainPerformances.class);
	}
	
	@Override
	protected SimTrainPerformances createEntityForObj(StochasticPerformances performances) {
		return new StochasticSimTrainPerformances(performances);
	}
	
	
}
