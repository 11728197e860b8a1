/*
 * Builds a state sender around a provider of the current simulation state.
 */
package com.cyrilia.trilogy.simulator.state;

public interface SimulationStateSenderFactory {

    SimulationStateSender createSender(SimulationStateProvider simulation);
}
