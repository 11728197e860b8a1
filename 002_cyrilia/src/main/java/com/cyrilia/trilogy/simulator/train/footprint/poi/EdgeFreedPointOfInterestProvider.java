/*
 * For every vertex the train's tail crosses, emits a point of interest that frees the edge the
 * tail has just left.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public class EdgeFreedPointOfInterestProvider implements VertexPointOfInterestProvider {

    @Override
    public boolean isInterestedIn(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge) {
        return position == POIDetectionPosition.TAIL;
    }

    @Override
    public PointOfInterest createPOIFor(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge edgeFreed, double partialDistance) {
        // The incoming edge is the one freed, because the tail has just moved off it onto the
        // outgoing edge.
        return new EdgeFreedPointOfInterest(partialDistance, incomingEdge);
    }
}
