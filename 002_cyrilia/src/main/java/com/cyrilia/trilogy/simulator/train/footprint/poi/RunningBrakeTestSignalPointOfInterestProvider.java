/*
 * Creates running-brake-test points where the train head crosses a vertex whose
 * RunningBrakeTestSignal is enabled. The point turns the signal's optional settings into concrete
 * test parameters. Braking becomes a fraction, and the end time, target speed, minimum speed and
 * maximum distance each fall back to a default when the signal leaves them null.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.micro.model.items.signals.RunningBrakeTestSignal;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

import java.util.Optional;

/**
 * {@link VertexPointOfInterestProvider provider} for {@link RunningBrakeTestSignal}.
 */
public class RunningBrakeTestSignalPointOfInterestProvider implements VertexPointOfInterestProvider {
    @Override
    public boolean isInterestedIn(final POIDetectionPosition position, final SimVertex vertex, final SimTrainPathEdge incomingEdge, final SimTrainPathEdge outgoingEdge) {
        // Presence alone is not enough here: a disabled signal maps to false, and orElse(false)
        // covers a vertex with no such signal.
        return position == POIDetectionPosition.HEAD && vertex.getSignal(RunningBrakeTestSignal.class).map(s -> s.isEnabled()).orElse(false);
    }

    @Override
    public PointOfInterest createPOIFor(final POIDetectionPosition position, final SimVertex vertex, final SimTrainPathEdge incomingEdge, final SimTrainPathEdge outgoingEdge, final double partialDistance) {
        // Calls get() without a check, so it relies on isInterestedIn having accepted this vertex.
        return new RunningBrakeTestSignalPointOfInterest(partialDistance, vertex.getSignal(RunningBrakeTestSignal.class).get());
    }

    /**
     * {@link PointOfInterest Point of interest} for {@link RunningBrakeTestSignal}.
     */
    public static class RunningBrakeTestSignalPointOfInterest extends AbstractPartialDistancePointOfInterest {
        /** Wayside signal that triggered the running brake test. */
        private final RunningBrakeTestSignal signal;

        /**
         * Constructor.
         *
         * @param offset    the offset
         * @param signal    the signal
         */
        public RunningBrakeTestSignalPointOfInterest(final double offset, final RunningBrakeTestSignal signal) {
            super(offset, "RunningBrakeTest");
            this.signal = signal;
        }

        public RunningBrakeTestSignal getSignal() {
            return this.signal;
        }

        public double getBrakingPerformance() {
            // Divides the signal's value by 100, so a setting of 80 gives 0.8.
            return this.signal.getBrakingPerformance() / 100d;
        }

        public double getFinalTime(final double initialTime) {
            // A null duration gives positive infinity, a final time that no finite time reaches.
            if (this.signal.getDuration() == null) {
                return Double.POSITIVE_INFINITY;
            }
            // For example, an initial time of 120 with a duration of 30 gives 150.
            return initialTime + this.signal.getDuration();
        }

        public double getFinalSpeed(final double initialSpeed) {
            if (this.signal.getSpeedLoss() == null) {
                // Without a configured speed loss the target is half the initial speed, so 20
                // gives 10.
                return initialSpeed / 2d; // divides by two
            } else {
                // With a speed loss of 5, an initial speed of 20 gives 15.
                return initialSpeed - this.signal.getSpeedLoss();
            }
        }

        public double getMinimumSpeed() {
            if (this.signal.getMinimumSpeed() != null) {
                // An explicit minimum speed takes precedence over any derived value.
                return this.signal.getMinimumSpeed();
            }
            // we make the minimum speed at the double of the expected speed loss
            if (this.signal.getSpeedLoss() != null) {
                // With a speed loss of 5 and no minimum set, the minimum becomes 10.
                return this.signal.getSpeedLoss() * 2d;
            }
            // With neither minimum nor speed loss configured, the minimum is 0.
            return 0d;
        }

        public double getMaximumDistance() {
            // A null maximum distance becomes positive infinity.
            return Optional.ofNullable(this.signal.getMaximumDistance()).orElse(Double.POSITIVE_INFINITY);
        }
    }
}
