/*
 * Builds the footprint factory for a simulation from its options: the simplified factory when the
 * simplified trainset model option is enabled, otherwise the standard one.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.simulation.settings.SimplifiedTrainsetModelSimulationOption;
import com.cyrilia.trilogy.simulation.settings.SimulationOptions;
import com.cyrilia.trilogy.simulator.factory.SimulationOptionsAwareSingletonFactory;

public class SimTrainsetFootprintFactoryFactory implements SimulationOptionsAwareSingletonFactory {

	@Override
	public Object createInstance(SimulationOptions simulationOptions) {
		// The result is typed as Object, so callers must cast it to the footprint factory type.
		if (simulationOptions.isOptionEnabled(SimplifiedTrainsetModelSimulationOption.INSTANCE))
			return new SimplifiedSimTrainsetFootprintFactory();
		else
			return new StandardSimTrainsetFootprintFactory();
	}

}
