package com.cyrilia.trilogy.simulator.state;

import com.cyrilia.trilogy.simulation.state.SimulationBreakpoint;
import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulation.state.SimulationEntityTimeSeriesDTO;
import com.cyrilia.trilogy.simulation.state.SimulationSummaryItemDTO;

/**
 * What a state source, or a script, adds to the simulation state stream besides entity states.
 */
public interface SimulationStateSourceClient {

    /**
     * Snapshots, breakpoints and summary items go to the same stream as entity states, but with no
     * time argument.
     */
    void addEntitySnapshot(SimulationEntityReference reference, SimulationEntityTimeSeriesDTO snapshot);

    void addBreakpoint(SimulationBreakpoint breakpoint);

    void addSummaryItem(SimulationSummaryItemDTO summaryItem);
}
