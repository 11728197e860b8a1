/*
 * Counts the trains whose course ended during a run and reports the count at the end. It reuses
 * AbstractDelaySummary's event handling without reading any delay.
 */
package com.cyrilia.trilogy.simulator.summary;

import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.state.SimulationSummaryItemDTO;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;

import java.util.function.Consumer;

import org.openide.util.Lookup;

public class TrainsCountSummaryRegistrar implements SimEventsListenerRegistrar {

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        registry.register(new TrainsCountSummary());
    }

    public static class TrainsCountSummary extends AbstractDelaySummary {

        private int trainsCount = 0;

        /**
         * Called once for each killed-train event, whether or not the train departed or arrived,
         * so every removed train is counted.
         */
        @Override
        protected void onTrainEnd(MacroActualTrainCourse course) {
            trainsCount++;
        }

        @Override
        protected void onSimulationEnd(Consumer<SimulationSummaryItemDTO> consumer) {
            // This item is always added, and shows 0 for a run in which no train was removed.
            consumer.accept(SimulationSummaryItemDTO.forInteger("trainsCount", Bundle.trainsCount_DN(), Bundle.trainsCount_SD(), trainsCount, "%d"));
        }

    }

}
