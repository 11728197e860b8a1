/*
 * Places warning points at vertices where the head of a train meets an enabled
 * SpeedRestrictionWarningSignal, following the same steps as the start-signal provider. The speed
 * for the train's macro train is read at the current step's end time when the context Lookup
 * provides a CurrentStepProvider, and without a time otherwise. Only a finite speed leads to a
 * registered factory at 0. The resulting points carry the signal, that speed and the signal name.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.micro.model.items.signals.SpeedRestrictionWarningSignal;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.CurrentStepProvider;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

import java.util.Optional;

import org.openide.util.Lookup;

public class SpeedRestrictionWarningSignalPointOfInterestProvider 
        implements AbsoluteDistanceVertexPointOfInterestProvider {

    private static final SpeedRestrictionWarningSignalPointOfInterestProvider INSTANCE = new SpeedRestrictionWarningSignalPointOfInterestProvider();
    
    public SpeedRestrictionWarningSignalPointOfInterestProvider() {
    }

    public static SpeedRestrictionWarningSignalPointOfInterestProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isInterestedIn(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge) {
        // Order matters here: isPresent is checked before get, so a vertex without the signal
        // returns false instead of throwing.
        return position == POIDetectionPosition.HEAD && vertex.getSignal(SpeedRestrictionWarningSignal.class).isPresent() &&
                vertex.getSignal(SpeedRestrictionWarningSignal.class).get().isEnabled();
    }

    @Override
    public void createPOIFor(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge, 
            SimTrain train, SimTrainset trainset, Lookup context, AbsoluteDistancePointsOfInterestRegistry registry) {
        Optional<SpeedRestrictionWarningSignal> signal = vertex.getSignal(SpeedRestrictionWarningSignal.class);
        // Guards against a vertex without the signal or a tail position, throwing
        // IllegalArgumentException before Optional.get could fail.
        if (!signal.isPresent() || position != POIDetectionPosition.HEAD) {
            throw new IllegalArgumentException("Arguments are not interesting to this PointOfInterestProvider");
        }
        
        SpeedRestrictionWarningSignal speedRestrictionWarningSignal = signal.get();
        
        // With no CurrentStepProvider in the lookup, the else branch asks for a speed without a
        // time.
        CurrentStepProvider currentStepProvider = context.lookup(CurrentStepProvider.class);
        if (currentStepProvider != null) { // time-dependent speed, evaluated at the end of the current step
            double currentTime = currentStepProvider.getCurrentStep().getAbsoluteFinalTime();
            
            double speed = speedRestrictionWarningSignal.getSpeed(train.getMacroTrain(), currentTime);
            // An infinite or NaN speed, as reported by Double.isFinite, registers no warning
            // point.
            if (Double.isFinite(speed)) {
                registry.register(0, offset -> new SpeedRestrictionWarningSignalPointOfInterest(
                        offset,
                        speedRestrictionWarningSignal,
                        speed,
                        speedRestrictionWarningSignal.getName()));
            }
        } else {
            double speed = speedRestrictionWarningSignal.getSpeed(train.getMacroTrain());
            if (Double.isFinite(speed)) {
                // The lambda captures the speed computed here, so the point the registry builds
                // later uses this value and not a fresh lookup.
                registry.register(0, offset -> new SpeedRestrictionWarningSignalPointOfInterest(
                        offset,
                        speedRestrictionWarningSignal,
                        speed,
                        speedRestrictionWarningSignal.getName()));
            }
        }
    }
}
