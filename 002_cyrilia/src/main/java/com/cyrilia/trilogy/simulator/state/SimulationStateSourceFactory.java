/*
 * Builds a state source that writes into the given sink.
 */
package com.cyrilia.trilogy.simulator.state;

public interface SimulationStateSourceFactory {

    SimulationStateSource createSource(SimulationStateSink sink);
}
