package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.micro.model.items.signals.PerformancesOverrideSignal;
import com.cyrilia.trilogy.simulation.stochastic.distr.TrainDelayStatus;
import com.cyrilia.trilogy.simulator.ListenerSupport;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.DelayAwareSimTrainPerformances;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.SimTrainPerformances;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.ConditionallyEnabledPointOfInterest;

/**
 * {@link VertexPointOfInterestProvider provider} for {@link PerformancesOverrideSignal}.
 */
public class PerformancesOverrideSignalPointOfInterestProvider implements VertexPointOfInterestProvider {
    /**
     * Only the head position counts, so the override applies once as the front of the train
     * reaches the signal and is not applied again when the tail passes the same vertex.
     */
    @Override
    public boolean isInterestedIn(final POIDetectionPosition position, final SimVertex vertex, final SimTrainPathEdge incomingEdge, final SimTrainPathEdge outgoingEdge) {
        return position == POIDetectionPosition.HEAD && vertex.getSignal(PerformancesOverrideSignal.class).isPresent();
    }

    /**
     * The get() on the optional relies on isInterestedIn having returned true for the same vertex
     * first. Called on a vertex without a PerformancesOverrideSignal, it throws.
     */
    @Override
    public PointOfInterest createPOIFor(final POIDetectionPosition position, final SimVertex vertex, final SimTrainPathEdge incomingEdge, final SimTrainPathEdge outgoingEdge, final double partialDistance) {
        return new PerformancesOverrideSignalPointOfInterest(partialDistance, vertex.getSignal(PerformancesOverrideSignal.class).get());
    }

    /**
     * {@link PointOfInterest Point of interest} for {@link PerformancesOverrideSignal}.
     */
    public static class PerformancesOverrideSignalPointOfInterest extends AbstractPartialDistancePointOfInterest implements ConditionallyEnabledPointOfInterest {
        /** Wayside signal that triggered the override of the performances. */
        private final PerformancesOverrideSignal signal;

        /**
         * Constructor.
         * @param offset offsset
         * @param signal signal associated with the position
         */
        public PerformancesOverrideSignalPointOfInterest(final double offset, final PerformancesOverrideSignal signal) {
            super(offset, "Override performances");
            this.signal = signal;
        }

        /**
         * Return the performances to use.
         * @param fallback performances to override
         * @return overriden performances
         */
        public SimTrainPerformances getPerformances(final SimTrainPerformances fallback) {
            // Each call builds a new override around the given fallback. Delay status and
            // listeners live in that instance, so callers must keep the returned object and not
            // call this again per step.
            return new SimTrainPerformancesOverride(fallback, signal);
        }

        @Override
        public boolean isEnabled(final SimTrain simTrain) {
            // The signal's train predicate is tested against the macro train, so a signal can be
            // placed on the track but only affect the trains it selects.
            return this.signal.getTrainPredicate().test(simTrain.getMacroTrain());
        }
    }

    /**
     * Each of the three values is a whole percentage from the signal. A null value means the value
     * is not set and the fallback's value is used instead.
     */
    public static class FallbackSimTrainPerformances implements SimTrainPerformances {
        private final SimTrainPerformances fallback;

        private final Integer acceleration;

        private final Integer braking;

        private final Integer cruising;

        public FallbackSimTrainPerformances(final SimTrainPerformances fallback, final Integer acceleration, final Integer braking, final Integer cruising) {
            this.fallback = fallback;
            this.acceleration = acceleration;
            this.braking = braking;
            this.cruising = cruising;
        }

        @Override
        public double getMinTimeAtConstantSpeed() {
            return this.fallback.getMinTimeAtConstantSpeed();
        }

        @Override
        public double getBrakeReleaseTime() {
            return this.fallback.getBrakeReleaseTime();
        }

        @Override
        public double getBrakeReleaseTimeGradientThreshold() {
            return this.fallback.getBrakeReleaseTimeGradientThreshold();
        }

        @Override
        public double getCruising() {
            if (this.cruising != null) {
                // The stored value is a percentage. For example, 80 becomes 0.8.
                return this.cruising / 100.0d;

            }
            return this.fallback.getCruising();
        }

        @Override
        public double getBraking() {
            if (this.braking != null) {
                return this.braking / 100.0d;
            }
            return this.fallback.getBraking();
        }

        @Override
        public double getAcceleration() {
            if (this.acceleration != null) {
                return this.acceleration / 100.0d;
            }
            return this.fallback.getAcceleration();
        }

        /**
         * Listener registration is deliberately ignored, because these values never change after
         * construction. Only SimTrainPerformancesOverride reports changes.
         */
        @Override
        public void addChangeListener(final SimTrainPerformancesChangeListener l) {
        }

        @Override
        public void removeChangeListener(final SimTrainPerformancesChangeListener l) {
        }
    }

    /**
     * {@link SimTrainPerformances Performance} that overrides an existing set of performances
     * using the configuration of a {@link PerformancesOverrideSignal}.
     *
     * Also supports the {@link #isMutable() mutable} status and based on the delay status.
     */
    public static class SimTrainPerformancesOverride implements SimTrainPerformances, DelayAwareSimTrainPerformances {
        /** Base performances. */
        private final SimTrainPerformances basePerformances;

        /** New performances to use when delayed. */
        private final SimTrainPerformances performancesWhenDelayed;

        /** New performances to use when early. */
        private final SimTrainPerformances performancesWhenEarly;

        /** Threshold after which the train is considered to be delayed. */
        private final int delayedThreshold;

        /** Threshold after which the train is considered to be early. */
        private final int earlyTreshold;

        /** Current performances to use. */
        private SimTrainPerformances currentPerformances;

        /** Current delay status of the train. */
        private TrainDelayStatus currentDelayStatus = TrainDelayStatus.ON_TIME;

        /** Listeners of the simulated train's performances. */
        private final ListenerSupport<SimTrainPerformancesChangeListener> listenerSupport;
        {
            // The proxy forwards one onChange call to every registered listener.
            this.listenerSupport = ListenerSupport.createListenerProxy(SimTrainPerformancesChangeListener.class);
        }

        /**
         * Constructor.
         *
         * The override performances are based on the original performances of the route.
         *
         * As for the delay-aware performances, their definition follow a similar approach.
         * First of all, the original performances of the route are overriden. If the
         * corresponding performances settings are enabled, the delay-aware performances are overriden.
         * If not, the previously overriden performances are used.
         *
         * For example:
         * <ol>
         *     <li>The original performances (acceleration=1.0, braking=1.0, cruising=1.0)</li>
         *     <li>Override performances (acceleration=0.5, braking=0.5, cruising=0.5) // defined by the signal</li>
         *     <li>Delayed performances (not defined by the signal)</li>
         * </ol>
         *
         * In that scenario, the "override performances" are used while the train is delayed (that is,
         * the delay value is above the threshold.
         *
         * If the delayed performances had been defined, those would be in used instead (and based on
         * the "override performances" which is based on the "original performances").
         *
         * @param fallback    the base train performances to use
         * @param signal      the wayside signal
         */
        public SimTrainPerformancesOverride(final SimTrainPerformances fallback, final PerformancesOverrideSignal signal) {
            super();
            // set fallback
            this.basePerformances = new FallbackSimTrainPerformances(fallback, signal.getAcceleration(), signal.getBraking(), signal.getCruising());
            // set delayed performances
            if (signal.isPerformancesWhenDelayedEnabled()) {
                this.performancesWhenDelayed = new FallbackSimTrainPerformances(this.basePerformances, signal.getAccelerationWhenDelayed(), signal.getBrakingWhenDelayed(), signal.getCruisingWhenDelayed());
                this.delayedThreshold = signal.getDelayedThreshold();
            } else {
                this.performancesWhenDelayed = this.basePerformances;
                // When delayed performances are disabled, MAX_VALUE makes the test delay >
                // threshold impossible, so the DELAYED state is never entered.
                this.delayedThreshold = Integer.MAX_VALUE;
            }
            // set early performances
            if (signal.isPerformancesWhenEarlyEnabled()) {
                this.performancesWhenEarly = new FallbackSimTrainPerformances(this.basePerformances, signal.getAccelerationWhenEarly(), signal.getBrakingWhenEarly(), signal.getCruisingWhenEarly());
                this.earlyTreshold = signal.getEarlyThreshold();
            } else {
                this.performancesWhenEarly = this.basePerformances;
                // Likewise, -MAX_VALUE cannot be exceeded downward by an int delay, so the EARLY
                // state is never entered. Using MIN_VALUE here would overflow on negation.
                this.earlyTreshold = Integer.MAX_VALUE;
            }
            // set current
            this.currentPerformances = basePerformances;
        }

        @Override
        public double getMinTimeAtConstantSpeed() {
            return this.currentPerformances.getMinTimeAtConstantSpeed();
        }

        @Override
        public double getBrakeReleaseTime() {
            return this.currentPerformances.getBrakeReleaseTime();
        }

        @Override
        public double getBrakeReleaseTimeGradientThreshold() {
            return this.currentPerformances.getBrakeReleaseTimeGradientThreshold();
        }

        @Override
        public double getCruising() {
            return this.currentPerformances.getCruising();
        }

        @Override
        public double getBraking() {
            return this.currentPerformances.getBraking();
        }

        @Override
        public double getAcceleration() {
            return this.currentPerformances.getAcceleration();
        }

        @Override
        public void addChangeListener(final SimTrainPerformancesChangeListener l) {
            this.listenerSupport.addListener(l);
        }

        @Override
        public void removeChangeListener(final SimTrainPerformancesChangeListener l) {
            this.listenerSupport.removeListener(l);
        }

        @Override
        public boolean isMutable() {
            return true;
        }

        @Override
        public void onNewDelay(final double time, final int delay) {
            // store old status
            final TrainDelayStatus oldDelayStatus = this.currentDelayStatus;
            // The old performances are captured so that listeners receive both the before and
            // after sets.
            final SimTrainPerformances oldPerformances = this.currentPerformances;
            // change status based on the new delay
            if (delay > this.delayedThreshold) {
                this.currentPerformances = this.performancesWhenDelayed;
                this.currentDelayStatus = TrainDelayStatus.DELAYED;
            } else if (delay < -this.earlyTreshold) {
                this.currentPerformances = this.performancesWhenEarly;
                this.currentDelayStatus = TrainDelayStatus.EARLY;
            } else {
                this.currentPerformances = this.basePerformances;
                this.currentDelayStatus = TrainDelayStatus.ON_TIME;
            }
            // check if status change
            if (oldDelayStatus != this.currentDelayStatus) {
                // notify listeners
                this.listenerSupport.getProxy().onChange(time, String.format("delay status change (%s -> %s)", oldDelayStatus, this.currentDelayStatus), oldPerformances, this.currentPerformances);
            }
        }
    }
}
