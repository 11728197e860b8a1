/*
 * Contract for changing entity states before they go out: processEntityUpdate returns the state to
 * use, and init receives a starting time.
 */
package com.cyrilia.trilogy.simulator.state;

import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulation.state.SimulationEntityStateDTO;

/**
 * Transforms each entity state before it is sent.
 */
public interface SimulationStateProcessor {

    void init(double initialTime);

    void close();

    SimulationEntityStateDTO processEntityUpdate(double time, Object entity, SimulationEntityReference reference, SimulationEntityStateDTO stateValue);
}
