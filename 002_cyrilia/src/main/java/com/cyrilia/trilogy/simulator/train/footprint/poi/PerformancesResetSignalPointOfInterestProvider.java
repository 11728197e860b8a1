/*
 * Reports each vertex carrying a PerformancesResetSignal that the train head crosses, as a point
 * of interest at the partial distance where the crossing happens. isInterestedIn screens the
 * vertex, and createPOIFor depends on that screening having passed for the same vertex. The
 * resulting point only stores the signal and exposes it through getSignal.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.micro.model.items.signals.PerformancesResetSignal;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

/**
 * {@link VertexPointOfInterestProvider provider} for {@link PerformancesResetSignal}.
 */
public class PerformancesResetSignalPointOfInterestProvider implements VertexPointOfInterestProvider {
    @Override
    public boolean isInterestedIn(final POIDetectionPosition position, final SimVertex vertex, final SimTrainPathEdge incomingEdge, final SimTrainPathEdge outgoingEdge) {
        // Only the head position counts, so the tail crossing the same vertex later produces no
        // second point.
        return position == POIDetectionPosition.HEAD && vertex.getSignal(PerformancesResetSignal.class).isPresent();
    }

    @Override
    public PointOfInterest createPOIFor(final POIDetectionPosition position, final SimVertex vertex, final SimTrainPathEdge incomingEdge, final SimTrainPathEdge outgoingEdge, final double partialDistance) {
        // The Optional is read with get(), which throws NoSuchElementException when the vertex
        // lacks the signal, so call this only after isInterestedIn returned true for that vertex.
        return new PerformancesResetSignalPointOfInterest(partialDistance, vertex.getSignal(PerformancesResetSignal.class).get());
    }

    /**
     * {@link PointOfInterest Point of interest} for {@link PerformancesResetSignal}.
     */
    public static class PerformancesResetSignalPointOfInterest extends AbstractPartialDistancePointOfInterest {
        /** Wayside signal that triggered the reset of the performances. */
        private final PerformancesResetSignal signal;

        /**
         * Constructor.
         * @param offset offsset
         * @param signal signal associated with the position
         */
        public PerformancesResetSignalPointOfInterest(final double offset, final PerformancesResetSignal signal) {
            // The fixed label and the provider's partial distance, received as offset, go to the
            // base class.
            super(offset, "Reset performances");
            this.signal = signal;
        }

        public PerformancesResetSignal getSignal() {
            return this.signal;
        }
    }
}
