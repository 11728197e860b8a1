/*
 * Counts train conflicts and spawned trains over a simulation run. When the run finishes it
 * reports the total number of conflicts and, if at least one train spawned, the average number of
 * conflicts per train. Each registerListeners call creates a new counter object, so the counts
 * start at zero.
 */
package com.cyrilia.trilogy.simulator.summary;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.simulation.state.SimulationSummaryItemDTO;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishingEvent;
import com.cyrilia.trilogy.simulator.events.TrainConflictEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainSpawnedEvent;

import org.openide.util.Lookup;

public class ConflictsCountSummaryRegistrar implements SimEventsListenerRegistrar {

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        registry.register(new ConflictsCountSummary());
    }

    public static class ConflictsCountSummary {

        private int trainsCount = 0;
        private int conflictsCount = 0;

        @Subscribe
        public void onConflict(TrainConflictEvent evt) {
            conflictsCount++;
        }

        /**
         * Has the same name as the conflict handler, but the event bus chooses handlers by
         * parameter type, so this one counts spawned trains.
         */
        @Subscribe
        public void onConflict(SimTrainSpawnedEvent evt) {
            trainsCount++;
        }

        @Subscribe
        public void onSimulationEnd(SimFinishingEvent evt) {
            evt.addSummaryItem(SimulationSummaryItemDTO.forInteger("conflicts", Bundle.conflicts_DN(), Bundle.conflicts_SD(), conflictsCount, "%d"));

            // Skipping the ratio when no train spawned avoids a division by zero. For example, 7
            // conflicts over 4 trains gives 1.0 * 7 / 4 = 1.75, which %.1f shows as 1.8. The 1.0
            // factor makes the division floating-point instead of integer.
            if (trainsCount != 0) {
                evt.addSummaryItem(SimulationSummaryItemDTO.forDouble("conflictsPerTrain", Bundle.conflictsPerTrain_DN(), Bundle.conflictsPerTrain_SD(), 1.0 * conflictsCount / trainsCount, "%.1f"));
            }
        }

    }

}
