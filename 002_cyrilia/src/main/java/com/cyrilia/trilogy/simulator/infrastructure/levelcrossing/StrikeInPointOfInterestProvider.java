/*
 * Attaches strike-in points of interest to a train's path. For a vertex whose StrikeInPoint signal
 * names a level crossing, a point detected by the train head is registered in the path registry.
 * When the train reaches it, the point forwards the time and train to that crossing's strikeIn.
 */
package com.cyrilia.trilogy.simulator.infrastructure.levelcrossing;

import com.cyrilia.trilogy.micro.model.items.levelcrossing.StrikeInPoint;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbsoluteDistancePointsOfInterestRegistry;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbsoluteDistanceVertexPointOfInterestProvider;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbstractPartialDistancePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NotifiablePointOfInterest;

import org.openide.util.Lookup;

public class StrikeInPointOfInterestProvider implements AbsoluteDistanceVertexPointOfInterestProvider {
    
    @Override
    public boolean isInterestedIn(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge) {
        // Only the train head triggers a strike-in, and the signal must reference a crossing,
        // because createPOIFor resolves that crossing through the factory.
        return position == POIDetectionPosition.HEAD && vertex.getSignal(StrikeInPoint.class).isPresent()
                && vertex.getSignal(StrikeInPoint.class).get().getLevelCrossing() != null;
    }

    @Override
    public void createPOIFor(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge, SimTrain train, SimTrainset trainset, Lookup context, AbsoluteDistancePointsOfInterestRegistry registry) {
        // Relies on isInterestedIn having accepted the vertex; without the signal this throws
        // IllegalArgumentException.
        StrikeInPoint strikeInPoint = vertex.getSignal(StrikeInPoint.class).orElseThrow(IllegalArgumentException::new);
        // The crossing entity is resolved once per registration, via the SimEntityFactory from the
        // context, and captured by the point.
        SimLevelCrossing levelCrossing = context.lookup(SimEntityFactory.class).createEntityFor(strikeInPoint.getLevelCrossing(), SimLevelCrossing.class);

        // The registry supplies the distance d, which becomes the point's offset.
        registry.register((d) -> new StrikeInPointOfInterest(d, strikeInPoint, levelCrossing));
    }
    
    public static class StrikeInPointOfInterest extends AbstractPartialDistancePointOfInterest implements NotifiablePointOfInterest {
        private final StrikeInPoint strikeInPoint;
        private final SimLevelCrossing levelCrossing;
        
        public StrikeInPointOfInterest(double offset, StrikeInPoint strikeInPoint, SimLevelCrossing levelCrossing) {
            super(offset, strikeInPoint.getNameOrId());
            this.strikeInPoint = strikeInPoint;
            this.levelCrossing = levelCrossing;
        }

        @Override
        public void notify(double time, Step currentStep, SimTrain simTrain) {
            // For PredictorSimLevelCrossing this call has no effect, because its strikeIn is
            // empty.
            levelCrossing.strikeIn(time, simTrain, strikeInPoint);
        }
    }
}
