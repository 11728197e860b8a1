/*
 * Produces station-axis points of interest for vertices marked as station references, and only
 * when the detection position is the train head.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public class StationReferencePointOfInterestProvider implements VertexPointOfInterestProvider {

    @Override
    public boolean isInterestedIn(POIDetectionPosition position, SimVertex vertex,
                                  SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge) {
        return position == POIDetectionPosition.HEAD && vertex.isStationReference();
    }

    @Override
    public StationReferencePointOfInterest createPOIFor(
            POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge,
            SimTrainPathEdge outgoingEdge, double offset) {

        // This repeats the isInterestedIn test, so callers must ask isInterestedIn first; a tail
        // position or a non-reference vertex gets an IllegalArgumentException. The offset becomes
        // the point's partial distance, and the vertex supplies the control point, station and
        // dispatcher station, which the constructor requires to be non-null.
        if (vertex.isStationReference() && position == POIDetectionPosition.HEAD)
            return new StationReferencePointOfInterest(offset,
                                                       vertex.getControlPoint(),
                                                       vertex.getStation(),
                                                       vertex.getDispatcherStation());
        throw new IllegalArgumentException("Arguments are not interesting to this " +
                                           "PointOfInterestProvider");

    }
}
