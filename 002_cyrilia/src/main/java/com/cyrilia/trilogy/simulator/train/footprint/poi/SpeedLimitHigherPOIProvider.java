/*
 * Detects speed limit increases at vertices and turns them into SpeedChangePointOfInterest
 * instances, only when the tail of the train crosses the vertex. Because the tail is the last part
 * of the train, the higher limit is registered only once the whole train is past the vertex.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public class SpeedLimitHigherPOIProvider implements VertexPointOfInterestProvider {
    @Override
    public boolean isInterestedIn(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge prevEdge, SimTrainPathEdge nextEdge) {
        // Both conditions are needed: the tail position and a strictly higher max speed on the
        // next edge. Equal speeds never qualify.
        return (position == POIDetectionPosition.TAIL) && 
                prevEdge.getMaxTrainSpeed() < nextEdge.getMaxTrainSpeed();
    }

    @Override
    public SpeedChangePointOfInterest createPOIFor(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge prevEdge, SimTrainPathEdge nextEdge, double partialDistance) {
        // Repeats the isInterestedIn test in negated form. Calling without a prior positive
        // isInterestedIn result throws IllegalArgumentException instead of returning null.
        if (!(prevEdge.getMaxTrainSpeed() >= nextEdge.getMaxTrainSpeed()) && position == POIDetectionPosition.TAIL) {
            return new SpeedChangePointOfInterest(
                    partialDistance, 
                    prevEdge.getMaxTrainSpeed(), 
                    nextEdge.getMaxTrainSpeed(), 
                    vertex.getName());
        } else {
            throw new IllegalArgumentException("Arguments are not interesting to this PointOfInterestProvider");
        }
    }
}
