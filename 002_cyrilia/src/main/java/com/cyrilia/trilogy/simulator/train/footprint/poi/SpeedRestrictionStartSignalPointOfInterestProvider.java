/*
 * Places speed-restriction start points, each a constraint, at vertices where the head of a train
 * meets an enabled SpeedRestrictionStartSignal. createPOIFor asks the signal for the restricted
 * speed of the train's macro train. It uses the end time of the current step when the context
 * Lookup offers a CurrentStepProvider, and the time-independent speed otherwise. A point is
 * registered only for a finite speed, so a signal yielding an infinite or NaN speed adds nothing.
 * Descriptions list the name, the general speed, an optional freight speed and an optional time
 * window.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.common.measures.MeasureUnitConversion;
import com.cyrilia.trilogy.micro.model.items.signals.SpeedRestrictionStartSignal;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.CurrentStepProvider;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

import java.time.temporal.ChronoUnit;
import java.util.Optional;

import org.openide.util.Lookup;

public class SpeedRestrictionStartSignalPointOfInterestProvider 
        implements AbsoluteDistanceVertexPointOfInterestProvider {

    private static final SpeedRestrictionStartSignalPointOfInterestProvider INSTANCE = new SpeedRestrictionStartSignalPointOfInterestProvider();
    
    public SpeedRestrictionStartSignalPointOfInterestProvider() {
    }

    public static SpeedRestrictionStartSignalPointOfInterestProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isInterestedIn(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge) {
        // The signal is looked up twice, and isPresent is checked before get. A missing or
        // disabled signal, or a tail crossing, is never of interest.
        return position == POIDetectionPosition.HEAD && vertex.getSignal(SpeedRestrictionStartSignal.class).isPresent() &&
                vertex.getSignal(SpeedRestrictionStartSignal.class).get().isEnabled();
    }

    @Override
    public void createPOIFor(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge, 
            SimTrain train, SimTrainset trainset, Lookup context, AbsoluteDistancePointsOfInterestRegistry registry) {
        Optional<SpeedRestrictionStartSignal> signal = vertex.getSignal(SpeedRestrictionStartSignal.class);
        
        // Unlike the end-signal provider, this rejects a missing signal or a tail position with
        // IllegalArgumentException before get is called.
        if (!signal.isPresent() || position != POIDetectionPosition.HEAD) {
            throw new IllegalArgumentException("Arguments are not interesting to this PointOfInterestProvider");
        }
        
        SpeedRestrictionStartSignal speedRestrictionStartSignal = signal.get();
        
        // If the lookup returns null, the time-independent branch below is taken.
        CurrentStepProvider currentStepProvider = context.lookup(CurrentStepProvider.class);
        if (currentStepProvider != null) { // time-dependent speed, evaluated at the end of the current step
            double currentTime = currentStepProvider.getCurrentStep().getAbsoluteFinalTime();
            
            double speed = speedRestrictionStartSignal.getSpeed(train.getMacroTrain(), currentTime);
            // Double.isFinite is false for infinities and NaN, so such speeds register no point;
            // both branches keep this rule.
            if (Double.isFinite(speed)) {
                // The speed and description are computed here and captured by the lambda. The
                // registry only supplies the offset when it invokes the factory.
                registry.register(0, offset -> new SpeedRestrictionStartSignalPointOfInterest(
                        offset,
                        speedRestrictionStartSignal,
                        speed,
                        getDescription(speedRestrictionStartSignal)));
            }
        } else {
            // Without a step provider, the signal is asked for a speed that does not depend on
            // time.
            double speed = speedRestrictionStartSignal.getSpeed(train.getMacroTrain());
            if (Double.isFinite(speed)) {
                registry.register(0, offset -> new SpeedRestrictionStartSignalPointOfInterest(
                        offset,
                        speedRestrictionStartSignal,
                        speed,
                        getDescription(speedRestrictionStartSignal)));
            }
        }
    }

    /**
     * Produces text of the form "name (speed | freight speed - from start - to end)", where the
     * freight part and each time bound appear only when set. It shows the signal's configured
     * speeds, not the train-specific speed registered with the point.
     */
    private static String getDescription(SpeedRestrictionStartSignal signal) {
        StringBuilder sb = new StringBuilder(signal.getName());
        sb.append(" (");
        sb.append(MeasureUnitConversion.toString(signal.getSpeed(), "m/s"));
        if (signal.getFreightSpeed() != null) {
            sb.append(" | ");
            sb.append(MeasureUnitConversion.toString(signal.getFreightSpeed().doubleValue(), "m/s"));
        }
        if (signal.getStartTime() != null) {
            // truncatedTo(ChronoUnit.MINUTES) drops seconds and finer fields, so a time of
            // 10:15:42 is shown at the minute 10:15.
            sb.append(" - from ").append(signal.getStartTime().truncatedTo(ChronoUnit.MINUTES));
        }
        if (signal.getEndTime() != null) {
            sb.append(" - to ").append(signal.getEndTime().truncatedTo(ChronoUnit.MINUTES));
        }
        sb.append(")");

        return sb.toString();
    }
}
