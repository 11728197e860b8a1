/*
 * Accepts simulation commands; implementations decide what sending one does.
 */
package com.cyrilia.trilogy.simulation;

public interface SimulationCommandSink {

    void sendCommand(SimulationCommand command);
}
