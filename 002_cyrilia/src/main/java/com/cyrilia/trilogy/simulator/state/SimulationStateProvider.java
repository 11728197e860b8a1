package com.cyrilia.trilogy.simulator.state;

import com.cyrilia.trilogy.simulation.state.SimulationInitialState;

/**
 * Gives the full current simulation state, for senders that need a snapshot.
 */
public interface SimulationStateProvider {

    /**
     * @return the current state, or null when no simulation is running
     */
    SimulationInitialState getCurrentState();

    /**
     * A provider with no simulation behind it.
     */
    static SimulationStateProvider empty() {
        // Always null, which reports that no simulation is running.
        return () -> null;
    }
}
