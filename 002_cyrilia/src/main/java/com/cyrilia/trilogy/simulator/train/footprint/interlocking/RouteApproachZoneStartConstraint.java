/*
 * A speed constraint at the start of a plain approach zone. It only applies while the target
 * signal may still demand a stop, and it is met when the train's speed at its offset is within the
 * approach speed scaled by the train's cruising factor.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.SimTrainStateQuery;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbstractPartialDistancePointOfInterest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A constraint that defines the speed that a train should have when approaching a stop signal.
 * <p>
 * While the signal for this train does not show stop at signal, this constraint is disabled.
 */
public class RouteApproachZoneStartConstraint extends AbstractPartialDistancePointOfInterest
        implements ConditionallyEnabledPointOfInterest, SignalKnowledgeAwareConstraint {
    private static final Logger logger = LoggerFactory.getLogger(RouteApproachZoneStartConstraint.class);

    private final SimSignalKnowledge targetSignalKnowledge;
    private final SimRoute incomingRoute;
    private final double approachSpeed;

    public RouteApproachZoneStartConstraint(double offset, String description, SimRoute incomingRoute, SimSignalKnowledge targetSignalKnowledge, double approachSpeed) {
        super(offset, description);
        this.incomingRoute = incomingRoute;
        this.targetSignalKnowledge = targetSignalKnowledge;
        this.approachSpeed = approachSpeed;
    }

    public SimRoute getIncomingRoute() {
        return incomingRoute;
    }

    public double getApproachSpeed() {
        return approachSpeed;
    }

    @Override
    public boolean isEnabled(SimTrain train) {
        // A known indication disables the constraint only if it exists and does not require a stop
        // at the signal. A null indication keeps the constraint enabled, and so does a train that
        // does not yet know the signal.
        if (targetSignalKnowledge.isKnownBy(train)) {
            SignalIndication infoForTrain = targetSignalKnowledge.getInfoForTrain(train);
            return infoForTrain == null || infoForTrain.isStopAtSignal();
        }
        // This is a stop signal. If unknown assume stop at signal.
        return true;
    }

    @Override
    public boolean isMet(SimTrainStateQuery state) {
        if (targetSignalKnowledge.isKnownBy(state.getTrain())) {
            SignalIndication infoForTrainApproaching = targetSignalKnowledge.getInfoForTrain(state.getTrain());
            // Mirrors isEnabled: if the known indication does not require a stop, the constraint
            // counts as met whatever the speed.
            if (infoForTrainApproaching != null && !infoForTrainApproaching.isStopAtSignal()) {
                return true;
            }
        }

        // The limit is scaled by the train's cruising factor. With an approach speed of 40 and a
        // cruising factor of 0.9, the speed at partialDistance must be at most 36.
        return state.getSpeedAtDistance(partialDistance) <= approachSpeed * state.getPerformances().getCruising();
    }

    @Override
    public SimSignalKnowledge getSignalKnowledge() {
        return targetSignalKnowledge;
    }
}
