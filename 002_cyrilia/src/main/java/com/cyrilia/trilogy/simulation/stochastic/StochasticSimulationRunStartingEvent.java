/*
 * An event announcing that the run with the given key is starting, paired with the simulation id
 * used for that run.
 */
package com.cyrilia.trilogy.simulation.stochastic;

import java.io.Serializable;

public class StochasticSimulationRunStartingEvent implements Serializable {
    private final String runKey;
    private final String runSimulationId;

    public StochasticSimulationRunStartingEvent(String runKey, String runSimulationId) {
        this.runKey = runKey;
        this.runSimulationId = runSimulationId;
    }

    public String getRunKey() {
        return runKey;
    }

    public String getRunSimulationId() {
        return runSimulationId;
    }
}
