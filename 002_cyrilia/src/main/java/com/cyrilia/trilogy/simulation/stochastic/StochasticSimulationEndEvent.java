/*
 * An event that marks the end of a stochastic simulation, either completed or aborted. The only
 * way to build it is through the two factory methods.
 */
package com.cyrilia.trilogy.simulation.stochastic;

import java.io.Serializable;

public class StochasticSimulationEndEvent implements Serializable {
    private final boolean successful;

    public static StochasticSimulationEndEvent success() {
        return new StochasticSimulationEndEvent(true);
    }

    public static StochasticSimulationEndEvent aborted() {
        return new StochasticSimulationEndEvent(false);
    }

    /**
     * The constructor is private so that the outcome can only be set through success or aborted.
     */
    private StochasticSimulationEndEvent(final boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
