/*
 * Processor that changes nothing: init and close do nothing and each update returns the given
 * state, so a subclass overrides only the hooks it needs.
 */
package com.cyrilia.trilogy.simulator.state;

import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulation.state.SimulationEntityStateDTO;

/**
 * Processor that leaves every state unchanged; subclasses override what they need.
 */
public class SimulationStateProcessorAdapter implements SimulationStateProcessor {

    @Override
    public void init(double initialTime) {
    }

    @Override
    public void close() {
    }

    @Override
    public SimulationEntityStateDTO processEntityUpdate(double time, Object entity, SimulationEntityReference reference, SimulationEntityStateDTO stateValue) {
        // Returns the same object that was passed in, not a copy.
        return stateValue;
    }
}
