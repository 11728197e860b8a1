/*
 * Registers a listener that feeds each arriving train's destination delay into an Apache Commons
 * Math SummaryStatistics. At the end of the run it reports the mean, maximum and minimum as whole
 * numbers, formatted with an "s" suffix. Values arrive through
 * AbstractDelayAtDestinationSummary.onDelay and accumulate in one statistics object for the life
 * of the listener.
 */
package com.cyrilia.trilogy.simulator.summary;

import com.cyrilia.trilogy.simulation.state.SimulationSummaryItemDTO;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;

import java.util.function.Consumer;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import org.openide.util.Lookup;

public class DelayAtDestinationSummaryRegistrar implements SimEventsListenerRegistrar {

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        registry.register(new DelayAtDestinationSummary());
    }

    public static class DelayAtDestinationSummary extends AbstractDelayAtDestinationSummary {

        /**
         * Keeps only running aggregates, not the individual values, so memory stays constant
         * however many trains arrive.
         */
        private final SummaryStatistics statistics = new SummaryStatistics();

        @Override
        protected void onDelay(int delay) {
            statistics.addValue(delay);
        }

        @Override
        protected void onSimulationEnd(Consumer<SimulationSummaryItemDTO> consumer) {
            // The casts truncate toward zero, so a mean of 42.7 is shown as 42. If no train
            // arrived, the statistics return NaN, and the cast turns NaN into 0.
            consumer.accept(SimulationSummaryItemDTO.forInteger("avgDestinationDelay", Bundle.avgDestinationDelay_DN(), Bundle.avgDestinationDelay_SD(), (int) statistics.getMean(), "%d s"));
            consumer.accept(SimulationSummaryItemDTO.forInteger("maxDestinationDelay", Bundle.maxDestinationDelay_DN(), Bundle.maxDestinationDelay_SD(), (int) statistics.getMax(), "%d s"));
            consumer.accept(SimulationSummaryItemDTO.forInteger("minDestinationDelay", Bundle.minDestinationDelay_DN(), Bundle.minDestinationDelay_SD(), (int) statistics.getMin(), "%d s"));
        }

    }

}
