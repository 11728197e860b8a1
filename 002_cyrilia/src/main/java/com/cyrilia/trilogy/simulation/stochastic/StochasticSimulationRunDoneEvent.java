/*
 * Reports the result of one stochastic run, identified by its run key. A null error message means
 * success; any non-null message, even an empty one, means failure. The factory methods build
 * either form, and the Exception variant turns the exception into text.
 */
package com.cyrilia.trilogy.simulation.stochastic;

import java.io.Serializable;

public class StochasticSimulationRunDoneEvent implements Serializable {

    private final String runKey;

    private final String errorMessage;

    public static StochasticSimulationRunDoneEvent success(final String runKey) {
        return new StochasticSimulationRunDoneEvent(runKey, null);
    }

    public static StochasticSimulationRunDoneEvent failure(final String runKey, final Exception ex) {
        // an exception without message must still be reported as a failure
        return new StochasticSimulationRunDoneEvent(runKey, ex.getMessage() != null ? ex.getMessage() : ex.toString());
    }

    public static StochasticSimulationRunDoneEvent failure(final String runKey, final String failureReason) {
        return new StochasticSimulationRunDoneEvent(runKey, failureReason);
    }

    private StochasticSimulationRunDoneEvent(final String runKey, final String errorMessage) {
        this.runKey = runKey;
        this.errorMessage = errorMessage;
    }

    public String getRunKey() {
        return runKey;
    }

    /**
     * Success is read from the absence of an error message, so failure(runKey, (String) null) is
     * treated as a success.
     */
    public boolean isSuccessful() {
        return errorMessage == null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
