/*
 * Counts every train warning event raised during a simulation run and, when the run finishes, adds
 * the total as an integer summary item. Each registerListeners call creates a new counter that
 * starts at zero.
 */
package com.cyrilia.trilogy.simulator.summary;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.simulation.state.SimulationSummaryItemDTO;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishingEvent;
import com.cyrilia.trilogy.simulator.events.TrainWarningEvent;

import org.openide.util.Lookup;

public class WarningsCountSummaryRegistrar implements SimEventsListenerRegistrar {

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        registry.register(new WarningsCountSummary());
    }

    public static class WarningsCountSummary {

        private int warningsCount = 0;

        @Subscribe
        public void onWarning(TrainWarningEvent evt) {
            warningsCount++;
        }

        @Subscribe
        public void onSimulationEnd(SimFinishingEvent evt) {
            // Added even when the count is zero, unlike the conflicts-per-train and road-closure
            // items, which are left out in that case.
            evt.addSummaryItem(SimulationSummaryItemDTO.forInteger("warnings", Bundle.warningsCount_DN(), Bundle.warningsCount_SD(), warningsCount, "%d"));
        }

    }

}
