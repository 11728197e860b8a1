/*
 * Finished-event variant whose isAbort returns true. Handlers of SimFinishedEvent can tell an
 * aborted run from a normal one while receiving the same time, errors and summary items.
 */
package com.cyrilia.trilogy.simulator.events;

import com.cyrilia.trilogy.simulation.state.SimulationSummaryItemDTO;

import java.util.Collection;

import org.openide.util.Lookup;

public class SimAbortedEvent extends SimFinishedEvent {

    public SimAbortedEvent(double time,
                           Collection<String> errors,
                           Collection<SimulationSummaryItemDTO> summaryItems,
                           Lookup lookup) {
        super(time, errors, summaryItems, lookup);
    }

    @Override
    public boolean isAbort() {
        return true;
    }
}
