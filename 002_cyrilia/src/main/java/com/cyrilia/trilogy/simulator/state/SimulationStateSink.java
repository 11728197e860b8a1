package com.cyrilia.trilogy.simulator.state;

import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulation.state.SimulationEntityStateDTO;

/**
 * Receives the state changes that the sources collect during a simulation.
 */
public interface SimulationStateSink extends SimulationStateSourceClient {

    /**
     * Records an entity's state at the given time. The reference is the key that removeState later
     * uses to drop it.
     */
    void updateState(double time, Object entity, SimulationEntityReference reference, SimulationEntityStateDTO stateValue);

    void removeState(SimulationEntityReference reference);

    /**
     * Stops the simulation with the given reason.
     */
    void abortSimulation(String reason);
}
