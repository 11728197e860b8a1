/*
 * Detects where a train's path crosses a station area boundary by comparing the stations of three
 * vertices: the start of the incoming edge, the crossed vertex, and the end of the outgoing edge.
 * A head crossing into an area yields an enter point. A tail crossing out of an area yields a
 * leave point, so leaving is reported only once the last part of the train is past the vertex.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public class StationAreaPointOfInterestProvider implements VertexPointOfInterestProvider {

    @Override
    public boolean isInterestedIn(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge) {
        SimVertex prevVertex = incomingEdge.getStartingVertex();
        SimVertex nextVertex = outgoingEdge.getEndingVertex();
        
        SimStation prevVertexStation = prevVertex.getStation();
        SimStation nextVertexStation = nextVertex.getStation();
        SimStation crossedVertexStation = vertex.getStation();
        
        if (position == POIDetectionPosition.HEAD) {
            // Entering requires three things: the crossed vertex belongs to a station, the
            // previous vertex is not in that same station, and the next vertex is. For example,
            // prev none, crossed S and next S gives true; prev S, crossed S and next S gives
            // false.
            if (crossedVertexStation != null && 
                    (prevVertexStation == null || !prevVertexStation.equals(crossedVertexStation)) &&
                    crossedVertexStation.equals(nextVertexStation)) {
                return true;
            }
        } else if (position == POIDetectionPosition.TAIL) {
            // Leaving mirrors this: the crossed and previous vertices share a station, and the
            // next vertex is outside it or has none.
            if (crossedVertexStation != null && 
                    (nextVertexStation == null || !nextVertexStation.equals(crossedVertexStation)) &&
                    crossedVertexStation.equals(prevVertexStation)) {
                return true;
            }
        }
        
        return false;
    }

    @Override
    public PointOfInterest createPOIFor(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge, double partialDistance) {
        // Does not recheck interest and relies on isInterestedIn having returned true. Any
        // position other than HEAD yields a leave point.
        SimStation crossedVertexStation = vertex.getStation();
        
        if (position == POIDetectionPosition.HEAD) {
            return new StationAreaEnterPointOfInterest(partialDistance, crossedVertexStation);
        } else {
            return new StationAreaLeavePointOfInterest(partialDistance, crossedVertexStation);
        }
    }
}
