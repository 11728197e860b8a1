/*
 * Adds a run identity and delay and performance distributions to a simulation timetable. The
 * static create method builds the standard implementation from an existing timetable.
 */
package com.cyrilia.trilogy.simulation.stochastic;

import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.stochastic.distr.Distributions;

public interface StochasticTimetable extends SimulationTimetable {
    String getRunKey();
    int getRunIndex();
    String getRunSeed();
    Distributions getDistributions();

    /**
     * The inputs are passed straight to the StochasticTimetableImpl constructor. Any checking of
     * the run identifiers or distributions happens there.
     */
    static StochasticTimetable create(
            final SimulationTimetable simulationTimetable,
            final Distributions distributions,
            final String runSeed,
            final String runKey,
            final int runIndex
    ) {
        return new StochasticTimetableImpl(simulationTimetable, distributions, runSeed, runKey, runIndex);
    }
}
