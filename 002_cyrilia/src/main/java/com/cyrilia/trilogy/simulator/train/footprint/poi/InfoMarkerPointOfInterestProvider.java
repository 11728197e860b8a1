/*
 * Creates InfoMarkerPointOfInterest instances for vertices that carry an info marker, but only
 * when the head of the train is being detected.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.micro.model.InfoMarker;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public class InfoMarkerPointOfInterestProvider implements VertexPointOfInterestProvider {

    public InfoMarkerPointOfInterestProvider() {
    }

    @Override
    public boolean isInterestedIn(
            POIDetectionPosition position,
            SimVertex vertex,
            SimTrainPathEdge incomingEdge,
            SimTrainPathEdge outgoingEdge
    ) {
        // Tail detections and vertices without an info marker are both ignored.
        return position == POIDetectionPosition.HEAD
                && vertex.getMarker(InfoMarker.class).isPresent();
    }

    @Override
    public InfoMarkerPointOfInterest createPOIFor(
            POIDetectionPosition position,
            SimVertex vertex,
            SimTrainPathEdge incomingEdge,
            SimTrainPathEdge outgoingEdge,
            double offset
    ) {
        // get() is safe only after isInterestedIn returned true for this vertex.
        return new InfoMarkerPointOfInterest(offset, vertex.getMarker(InfoMarker.class).get());
    }
}
