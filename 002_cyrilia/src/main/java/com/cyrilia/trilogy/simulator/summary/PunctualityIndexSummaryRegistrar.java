/*
 * Registers six punctuality indexes, one for each destination threshold of 1, 3, 5, 10, 15 and 30
 * minutes, each as its own listener keyed P1 to P30. Each listener receives the same arrival
 * delays through AbstractDelayAtDestinationSummary and counts how many fall below its threshold.
 * At the end it reports that share as a percentage, or reports nothing if no train arrived.
 */
package com.cyrilia.trilogy.simulator.summary;

import com.cyrilia.trilogy.simulation.state.SimulationSummaryItemDTO;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistrar;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;

import java.time.Duration;
import java.util.function.Consumer;

import org.openide.util.Lookup;

public class PunctualityIndexSummaryRegistrar implements SimEventsListenerRegistrar {

    @Override
    public void registerListeners(SimEventsListenerRegistry registry, Lookup context) {
        // Each loop pass creates an independent listener, so all six counters see every arrival.
        // For threshold 5 the key is "P5" and Duration.ofMinutes(5) is stored as 300 seconds.
        for (int threshold : new int[]{1, 3, 5, 10, 15, 30}) {
            registry.register(new PunctualityIndexSummary("P" + threshold, Bundle.P_at_destinaiton_DN(threshold), Bundle.P_at_destinaiton_SD(threshold), Duration.ofMinutes(threshold)));
        }
    }

    public static class PunctualityIndexSummary extends AbstractDelayAtDestinationSummary {

        private final String indexName;
        private final String indexDisplayName;
        private final String indexDescription;
        // threshold in seconds
        private final int threshold;

        private int belowThresholdCount = 0;
        private int totalCount = 0;

        /**
         * Stores the threshold exactly as given, so it must already be in seconds to be compared
         * with the delays.
         */
        public PunctualityIndexSummary(String indexName, String indexDisplayName, String indexDescription, int threshold) {
            this.indexName = indexName;
            this.indexDisplayName = indexDisplayName;
            this.indexDescription = indexDescription;
            this.threshold = threshold;
        }

        public PunctualityIndexSummary(String indexName, String indexDisplayName, String indexDescription, Duration threshold) {
            this.indexName = indexName;
            this.indexDisplayName = indexDisplayName;
            this.indexDescription = indexDescription;
            // Keeps whole seconds only, so any fraction of a second in the Duration is dropped.
            this.threshold = (int) threshold.getSeconds();
        }

        @Override
        protected void onDelay(int delay) {
            totalCount++;
            // The comparison is strict: with a 300-second threshold, a delay of exactly 300 counts
            // as late.
            if (delay < threshold) {
                belowThresholdCount++;
            }
        }

        @Override
        protected void onSimulationEnd(Consumer<SimulationSummaryItemDTO> consumer) {
            // Returning here also prevents a division by zero in the index calculation.
            if (totalCount == 0) {
                return; // nothing to add
            }

            // For example, 18 of 24 arrivals under the threshold gives 100.0 * 18 / 24 = 75.0. The
            // 100.0 factor makes the division floating-point.
            double index = 100.0 * belowThresholdCount / totalCount;
            consumer.accept(SimulationSummaryItemDTO.forPercentage(indexName, indexDisplayName, indexDescription, index));
        }

    }

}
