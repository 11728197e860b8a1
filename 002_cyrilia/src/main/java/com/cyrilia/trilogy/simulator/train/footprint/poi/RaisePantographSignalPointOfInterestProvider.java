/*
 * Turns head crossings of vertices holding a RaisePantographSignal into points of interest that
 * carry the signal, placed at the crossing's partial distance. The provider's two methods form a
 * pair: isInterestedIn decides, then createPOIFor builds the point.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.micro.model.items.signals.RaisePantographSignal;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

/**
 * {@link VertexPointOfInterestProvider provider} for {@link RaisePantographSignal}.
 */
public class RaisePantographSignalPointOfInterestProvider implements VertexPointOfInterestProvider {
    @Override
    public boolean isInterestedIn(final POIDetectionPosition position, final SimVertex vertex, final SimTrainPathEdge incomingEdge, final SimTrainPathEdge outgoingEdge) {
        // A tail crossing is rejected even when the signal is present, so each vertex yields at
        // most one point per train.
        return position == POIDetectionPosition.HEAD && vertex.getSignal(RaisePantographSignal.class).isPresent();
    }

    @Override
    public PointOfInterest createPOIFor(final POIDetectionPosition position, final SimVertex vertex, final SimTrainPathEdge incomingEdge, final SimTrainPathEdge outgoingEdge, final double partialDistance) {
        // get() on the Optional fails if no RaisePantographSignal is attached, which is why this
        // must follow a positive isInterestedIn for the same vertex.
        return new RaisePantographSignalPointOfInterest(partialDistance, vertex.getSignal(RaisePantographSignal.class).get());
    }

    /**
     * {@link PointOfInterest Point of interest} for {@link RaisePantographSignal}.
     */
    public static class RaisePantographSignalPointOfInterest extends AbstractPartialDistancePointOfInterest {
        /** Wayside signal that triggered the pantograph raise. */
        private final RaisePantographSignal signal;

        /**
         * Constructor.
         * @param offset offsset
         * @param signal signal associated with the position
         */
        public RaisePantographSignalPointOfInterest(final double offset, final RaisePantographSignal signal) {
            // Each point built here carries the same fixed label, with the crossing's partial
            // distance as its offset.
            super(offset, "Raise pantograph");
            this.signal = signal;
        }

        public RaisePantographSignal getSignal() {
            return this.signal;
        }
    }
}
