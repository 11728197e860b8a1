/*
 * Registers a listener that gathers each departed train's origin departure delay in a
 * SummaryStatistics. When the run finishes it reports only the largest delay, truncated to an
 * integer by the cast.
 */
package com.cyrilia.trilogy.simulator.summary;

import com.cyrilia.trilogy.simulation.state.SimulationSummaryItemDTO;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;

import java.util.function.Consumer;

import org.apache.commons.math3.stat.descriptive.SummaryStatistics;
import org.openide.util.Lookup;

public class DelayAtOriginSummaryRegistrar implements SimEventsListenerRegistrar {

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        registry.register(new DelayAtOriginSummary());
    }

    public static class DelayAtOriginSummary extends AbstractDelayAtOriginSummary {

        /**
         * Only the maximum is read later, but the statistics object tracks all aggregates.
         */
        private final SummaryStatistics statistics = new SummaryStatistics();

        @Override
        protected void onDelay(int delay) {
            statistics.addValue(delay);
        }

        @Override
        protected void onSimulationEnd(Consumer<SimulationSummaryItemDTO> consumer) {
            // If no train departed, getMax returns NaN and the cast yields 0, so the item still
            // appears, with the value 0.
            consumer.accept(SimulationSummaryItemDTO.forInteger("maxOriginDelay", Bundle.maxOriginDelay_DN(), Bundle.maxOriginDelay_SD(), (int) statistics.getMax(), "%d s"));
        }

    }

}
