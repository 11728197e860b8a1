/*
 * Produces a state processor on request, with no arguments.
 */
package com.cyrilia.trilogy.simulator.state;

public interface SimulationStateProcessorFactory {

    SimulationStateProcessor createProcessor();
}
