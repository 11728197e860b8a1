/*
 * Decides, at each crossed vertex, whether the train's head enters or its tail leaves a station's
 * dispatcher area, and creates the matching enter or leave point. It compares the crossed vertex's
 * dispatcher station with that of the vertex before it (the start of the incoming edge) and the
 * vertex after it (the end of the outgoing edge).
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public class DispatcherAreaPointOfInterestProvider implements VertexPointOfInterestProvider {

    @Override
    public boolean isInterestedIn(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge) {
        SimVertex prevVertex = incomingEdge.getStartingVertex();
        SimVertex nextVertex = outgoingEdge.getEndingVertex();

        SimStation prevVertexStation = prevVertex.getDispatcherStation();
        SimStation nextVertexStation = nextVertex.getDispatcherStation();
        SimStation crossedVertexStation = vertex.getDispatcherStation();

        if (position == POIDetectionPosition.HEAD) {
            // For the head, the crossed station must differ from the previous vertex's station and
            // equal the next vertex's station. For example, previous none, crossed S, next S
            // qualifies; previous none, crossed S, next none does not.
            if (crossedVertexStation != null && (prevVertexStation == null || !prevVertexStation.equals(crossedVertexStation))) {
                // the head enters the dispatcher area of the crossed vertex's station
                if (crossedVertexStation.equals(nextVertexStation)) {
                    return true;
                }
            }
        } else if (position == POIDetectionPosition.TAIL) {
            // The tail case mirrors the head case: the crossed station must differ from the next
            // vertex's station and equal the previous vertex's station.
            if (crossedVertexStation != null && (nextVertexStation == null || !nextVertexStation.equals(crossedVertexStation))) {
                // the tail leaves the dispatcher area of the crossed vertex's station
                if (crossedVertexStation.equals(prevVertexStation)) {
                    return true;
                }
            }
        }
        // A vertex without a dispatcher station, or any other detection position, gives false.
        return false;
    }

    @Override
    public PointOfInterest createPOIFor(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge, double partialDistance) {
        SimStation crossedVertexStation = vertex.getDispatcherStation();
        if (position == POIDetectionPosition.HEAD) {
            return new DispatcherAreaEnterPointOfInterest(partialDistance, crossedVertexStation);
        } else {
            return new DispatcherAreaLeavePointOfInterest(partialDistance, crossedVertexStation);
        }
    }
}
