/*
 * Detects lower-pantograph signals at vertices as the head of the train reaches them. For each one
 * it creates a point of interest that keeps the signal, can wrap the train's performances so they
 * give no acceleration, and exposes the power supplies the signal disables. Tail detections and
 * vertices without such a signal produce nothing.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.micro.model.items.signals.LowerPantographSignal;
import com.cyrilia.trilogy.regulations.powersupplies.model.PowerSupply;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.SimTrainPerformances;
import com.cyrilia.trilogy.simulator.train.SimTrainPerformancesAdapter;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

import java.util.Collection;

public class LowerPantographSignalPointOfInterestProvider implements VertexPointOfInterestProvider {

    @Override
    public boolean isInterestedIn(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge) {
        // Only the head of the train triggers this point, and only where the vertex actually
        // carries a LowerPantographSignal.
        return position == POIDetectionPosition.HEAD
                && vertex.getSignal(LowerPantographSignal.class).isPresent();
    }

    @Override
    public PointOfInterest createPOIFor(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge, double partialDistance) {
        // get() relies on isInterestedIn having confirmed that the signal is present.
        return new LowerPantographSignalPointOfInterest(partialDistance, vertex.getSignal(LowerPantographSignal.class).get());
    }

    public static class LowerPantographSignalPointOfInterest extends AbstractPartialDistancePointOfInterest {
        private final LowerPantographSignal signal;

        public LowerPantographSignalPointOfInterest(double offset, LowerPantographSignal signal) {
            super(offset, "Lower pantograph");
            this.signal = signal;
        }

        public LowerPantographSignal getSignal() {
            return signal;
        }

        /**
         * Returns a new adapter on each call; every value except acceleration comes from the
         * fallback, and acceleration is fixed at 0.
         */
        public SimTrainPerformances getPerformances(SimTrainPerformances fallback) {
            // Same performances as the fallback, but without traction
            return new SimTrainPerformancesAdapter(fallback) {
                @Override
                public double getAcceleration() {
                    return 0;
                }
            };
        }

        /**
         * Hands back the signal's own collection of disabled power supplies.
         */
        public Collection<PowerSupply> getDisabledPowerSupplies() {
            return signal.getDisabledPowerSupplies();
        }
    }
}
