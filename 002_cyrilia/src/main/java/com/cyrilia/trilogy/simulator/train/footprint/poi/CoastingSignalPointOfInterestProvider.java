/*
 * Marks vertices that carry a coasting signal, at the train head only, with a point of interest.
 * The point exposes the signal's driver action, a braking-performance factor and a target speed,
 * and tells whether the signal applies to a given train.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.micro.model.items.signals.CoastingSignal;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.ConditionallyEnabledPointOfInterest;

public class CoastingSignalPointOfInterestProvider implements VertexPointOfInterestProvider {

    @Override
    public boolean isInterestedIn(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge) {
        return position == POIDetectionPosition.HEAD && vertex.getSignal(CoastingSignal.class).isPresent();
    }

    @Override
    public PointOfInterest createPOIFor(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge, double partialDistance) {
        // Calls get() without a check, so it relies on isInterestedIn having returned true for the
        // same vertex, as the builder loops ensure.
        return new CoastingSignalPointOfInterest(partialDistance, vertex.getSignal(CoastingSignal.class).get());
    }

    public static class CoastingSignalPointOfInterest extends AbstractPartialDistancePointOfInterest implements ConditionallyEnabledPointOfInterest {

        private final CoastingSignal signal;

        public CoastingSignalPointOfInterest(double offset, CoastingSignal signal) {
            super(offset, "Coasting");
            this.signal = signal;
        }

        public CoastingSignal.DriverAction getDriverAction() {
            return signal.getDriverAction();
        }

        public double getBrakingPerformanceFactor() {
            // A stored percentage becomes a fraction, so 80 gives 0.8; with no stored value the
            // factor is 0.5.
            Integer brakingPerformance = signal.getBrakingPerformance();
            if (brakingPerformance != null) {
                return brakingPerformance / 100.0;
            } else {
                return 0.5;
            }
        }

        public double getTargetSpeed(double trackSpeed) {
            // Without a stored target speed the result is a quarter of the track speed, so 120
            // gives 30.
            Double targetSpeed = signal.getTargetSpeed();
            if (targetSpeed != null) {
                return targetSpeed;
            } else {
                return trackSpeed / 4;
            }
        }

        @Override
        public boolean isEnabled(SimTrain simTrain) {
            // Enabled only when the signal's train predicate accepts the macro train of the
            // simulated train.
            return signal.getTrainPredicate().test(simTrain.getMacroTrain());
        }
    }

}
