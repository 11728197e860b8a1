/*
 * Creates an object from the given simulation options.
 */
package com.cyrilia.trilogy.simulator.factory;

import com.cyrilia.trilogy.simulation.settings.SimulationOptions;

public interface SimulationOptionsAwareSingletonFactory {

    Object createInstance(SimulationOptions options);
}
