/*
 * Makes a SimulationOptions current on the calling thread for the life of a try-with-resources
 * block: construction enters the scope and close leaves it.
 */
package com.cyrilia.trilogy.simulation.settings;

public class SimulationOptionsScope implements AutoCloseable {

    private final SimulationOptions simulationOptions;

    protected SimulationOptionsScope(SimulationOptions simulationOptions) {
        this.simulationOptions = simulationOptions;
        simulationOptions.enterScope();
    }

    @Override
    public void close() {
        simulationOptions.leaveScope();
    }
    
    
}
