/*
 * A SimulationActualTimetableImpl that also carries the seed, key and index of one stochastic run.
 * All timetable behaviour is inherited; only the run identity and toString are added.
 */
package com.cyrilia.trilogy.simulation.stochastic;

import com.cyrilia.trilogy.simulation.SimulationActualTimetableImpl;
import com.cyrilia.trilogy.simulation.SimulationTimetableIndex;

public class StochasticActualTimetableImpl extends SimulationActualTimetableImpl implements StochasticActualTimetable {
    private final String runSeed;

    private final String runKey;

    private final int runIndex;

    /**
     * The constructor is protected, so instances come from subclasses or from this package, such
     * as the stochastic factory. The parent is given only the index; courses and the rest are
     * added afterwards through the inherited add methods.
     */
    protected StochasticActualTimetableImpl(
            final SimulationTimetableIndex simulationTimetableIndex,
            final String runSeed,
            final String runKey,
            final int runIndex
    ) {
        super(simulationTimetableIndex);
        this.runSeed = runSeed;
        this.runKey = runKey;
        this.runIndex = runIndex;
    }

    @Override
    public String getRunSeed() {
        return runSeed;
    }

    @Override
    public String getRunKey() {
        return runKey;
    }

    @Override
    public int getRunIndex() {
        return runIndex;
    }

    /**
     * The label is "StS" followed by the run key. A run key of "007", for example, prints as
     * "StS007".
     */
    @Override
    public String toString() {
        return "StS" + runKey;
    }
}
