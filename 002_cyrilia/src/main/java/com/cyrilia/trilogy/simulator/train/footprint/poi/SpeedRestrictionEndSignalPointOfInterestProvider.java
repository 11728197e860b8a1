/*
 * Places end-of-speed-restriction points on a train's path at vertices that carry an enabled
 * SpeedRestrictionEndSignal. isInterestedIn picks the head or the tail crossing, depending on the
 * signal's applied-to-head setting. createPOIFor then registers a factory at 0 in the
 * absolute-distance registry. A shared instance is available through getInstance, though the
 * public constructor also allows separate ones.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.micro.model.items.signals.SpeedRestrictionEndSignal;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

import java.util.Optional;

import org.openide.util.Lookup;

public class SpeedRestrictionEndSignalPointOfInterestProvider 
        implements AbsoluteDistanceVertexPointOfInterestProvider {

    private static final SpeedRestrictionEndSignalPointOfInterestProvider INSTANCE = new SpeedRestrictionEndSignalPointOfInterestProvider();
    
    public SpeedRestrictionEndSignalPointOfInterestProvider() {
    }

    public static SpeedRestrictionEndSignalPointOfInterestProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean isInterestedIn(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge) {
        // Without the signal, map yields an empty Optional and the result is false. A disabled
        // signal is never of interest, and an enabled one matches exactly one of HEAD and TAIL.
        return vertex.getSignal(SpeedRestrictionEndSignal.class).map(signal -> signal.isEnabled() && 
                (signal.isAppliedToHead() ? 
                        (position == POIDetectionPosition.HEAD) : 
                            (position == POIDetectionPosition.TAIL))).orElse(false);
    }

    @Override
    public void createPOIFor(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge, 
            SimTrain train, SimTrainset trainset, Lookup context, AbsoluteDistancePointsOfInterestRegistry registry) {
        Optional<SpeedRestrictionEndSignal> signal = vertex.getSignal(SpeedRestrictionEndSignal.class);
        // Assumes isInterestedIn has already returned true: on a vertex without this signal,
        // Optional.get throws NoSuchElementException.
        SpeedRestrictionEndSignal speedRestrictionEndSignal = signal.get();
        
        // The registry receives 0 and a factory; the offset the registry passes to the factory
        // becomes the point's partial distance.
        registry.register(0, offset -> new SpeedRestrictionEndSignalPointOfInterest(
                offset,
                speedRestrictionEndSignal));
    }

}
