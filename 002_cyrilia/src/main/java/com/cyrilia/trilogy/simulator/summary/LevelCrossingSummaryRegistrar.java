/*
 * Sums the road closure time reported by each level-crossing cycle during a run. At the end it
 * reports the total as a Duration in whole seconds. The nested listener keeps a single running
 * double as its only state.
 */
package com.cyrilia.trilogy.simulator.summary;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.simulation.state.SimulationSummaryItemDTO;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishingEvent;
import com.cyrilia.trilogy.simulator.infrastructure.levelcrossing.events.SimLevelCrossingCycleEvent;

import java.time.Duration;

import org.openide.util.Lookup;

public class LevelCrossingSummaryRegistrar implements SimEventsListenerRegistrar {

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        registry.register(new ConflictsCountSummary());
    }

    public static class ConflictsCountSummary {

        private double totalRoadClosureTime = 0;

        @Subscribe
        public void onConflict(SimLevelCrossingCycleEvent evt) {
            totalRoadClosureTime += evt.getRoadClosureTime();
        }

        @Subscribe
        public void onSimulationEnd(SimFinishingEvent evt) {
            // If no closure time was recorded, the item is left out entirely. Otherwise the total
            // is truncated to whole seconds, so 90.9 becomes Duration.ofSeconds(90).
            if (totalRoadClosureTime > 0) {
                evt.addSummaryItem(SimulationSummaryItemDTO.forDuration("totalRoadClosureTime", Bundle.totalRoadClosureTime_DN(), Bundle.totalRoadClosureTime_SD(), Duration.ofSeconds((long) totalRoadClosureTime)));
            }
        }

    }

}
