/*
 * For every vertex the train's head crosses, emits a point of interest that occupies the outgoing
 * edge the head is entering.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public class EdgeOccupiedPointOfInterestProvider implements VertexPointOfInterestProvider {

    @Override
    public boolean isInterestedIn(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge) {
        return position == POIDetectionPosition.HEAD;
    }

    @Override
    public PointOfInterest createPOIFor(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge edgeOccupied, double partialDistance) {
        // The outgoing edge is occupied here, the counterpart of the tail-side provider, which
        // frees the incoming edge.
        return new EdgeOccupiedPointOfInterest(partialDistance, edgeOccupied);
    }
}
