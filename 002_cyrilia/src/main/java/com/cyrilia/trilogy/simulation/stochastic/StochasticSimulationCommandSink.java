/*
 * Anything that can accept a Serializable command for a stochastic simulation.
 */
package com.cyrilia.trilogy.simulation.stochastic;

import java.io.Serializable;

public interface StochasticSimulationCommandSink {
    void sendCommand(Serializable command);
}
