package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.SimTrainStateQuery;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbstractPartialDistancePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.Constraint;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NotifiablePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NotifiableZeroSpeedConstraint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stop constraint at the target signal of an incoming route, in force until the train knows the
 * signal allows passing.
 */
public class RouteTargetSignalConstraint extends AbstractPartialDistancePointOfInterest implements
        ConditionallyEnabledPointOfInterest,
        Constraint,
        SignalEntrySpeedAwareConstraint,
        NotifiableZeroSpeedConstraint,
        NotifiablePointOfInterest {

    private static final Logger logger = LoggerFactory.getLogger(RouteTargetSignalConstraint.class);

    private final SimSignalKnowledge targetSignalKnowledge;
    private final SimRoute incomingRoute;

    public RouteTargetSignalConstraint (double offset, String description, SimRoute incomingRoute, SimSignalKnowledge targetSignalKnowledge) {
        super(offset, description);
        this.incomingRoute = incomingRoute;
        this.targetSignalKnowledge = targetSignalKnowledge;
    }

    public SimRoute getIncomingRoute () {
        return this.incomingRoute;
    }

    /**
     * The target signal is considered only while the train has no indication for it
     * or the indication requires stopping at the signal.
     *
     * @param train the train on which this prediction is evaluated
     *
     * @return {@code true} if this POI is enabled, {@code false} otherwise
     */
    @Override
    public boolean isEnabled (SimTrain train) {
        SignalIndication infoForTrainApproaching = this.targetSignalKnowledge.getInfoForTrain(train);
        // A missing indication is treated the same as one that requires stopping.
        return infoForTrainApproaching == null || infoForTrainApproaching.isStopAtSignal();
    }

    @Override
    public boolean isMet (SimTrainStateQuery state) {
        // Met only when the train knows the signal and has an indication that does not require
        // stopping; unknown or missing info fails.
        if (this.targetSignalKnowledge.isKnownBy(state.getTrain())) {
            SignalIndication infoForTrainApproaching = this.targetSignalKnowledge.getInfoForTrain(state.getTrain());
            if (infoForTrainApproaching != null && !infoForTrainApproaching.isStopAtSignal()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public double getEntrySpeed (SimTrain train) {
        // Entry speed is infinite only for a known proceed indication; unknown, missing or stop
        // indications all give zero.
        if (this.targetSignalKnowledge.isKnownBy(train)) {
            SignalIndication infoForTrainApproaching = this.targetSignalKnowledge.getInfoForTrain(train);
            if (infoForTrainApproaching != null) {
                if (infoForTrainApproaching.isStopAtSignal()) {
                    return 0;
                } else {
                    return Double.POSITIVE_INFINITY;
                }
            }
        }
        return 0;
    }

    @Override
    public SimSignalKnowledge getSignalKnowledge () {
        return this.targetSignalKnowledge;
    }

    /**
     *
     * @param time simulation time at which the passage through this point of interest occurred (seconds)
     * @param currentStep the simulation step in which the passage through this point of interest occurred
     * @param simTrain the train to which this constraint was notified
     */
    @Override
    public void notifyStop (double time, Step currentStep, SimTrain simTrain) {
        // The route is told about the stop before its target signal is.
        this.incomingRoute.trainStoppedAtTargetSignal(time, simTrain);
        this.incomingRoute.getTargetSignal().trainStopped(time, simTrain);
    }

    /**
     * @param time simulation time at which the passage through this point of interest occurred (seconds)
     * @param currentStep the simulation step in which the passage through this point of interest occurred
     * @param simTrain the train to which this constraint was notified
     */
    @Override
    public void notify (double time, Step currentStep, SimTrain simTrain) {
        // Crossing is reported to the incoming route's target signal, not to
        // targetSignalKnowledge.
        this.incomingRoute.getTargetSignal().trainCrossed(time, simTrain);
    }
}
