/*
 * An event that carries the number of runs a stochastic simulation is about to perform.
 */
package com.cyrilia.trilogy.simulation.stochastic;

import java.io.Serializable;

public class StochasticSimulationBeginEvent implements Serializable {
    private final int runsCount;

    public StochasticSimulationBeginEvent(final int runsCount) {
        this.runsCount = runsCount;
    }

    public int getRunsCount() {
        return runsCount;
    }
}
