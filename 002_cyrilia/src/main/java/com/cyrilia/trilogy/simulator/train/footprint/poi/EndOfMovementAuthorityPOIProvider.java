/*
 * Places an end-of-authority constraint where the train's head reaches a vertex whose next path
 * edge is an UnavailableSimTrainPathEdge.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.infrastructure.UnavailableSimTrainPathEdge;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public class EndOfMovementAuthorityPOIProvider implements VertexPointOfInterestProvider {

    @Override
    public boolean isInterestedIn(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge prevEdge, SimTrainPathEdge nextEdge) {
        return position == POIDetectionPosition.HEAD && (nextEdge instanceof UnavailableSimTrainPathEdge);
    }

    @Override
    public EndOfMovementAuthorityPointOfInterest createPOIFor(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge prevEdge, SimTrainPathEdge nextEdge, double partialDistance) {
        // The description names the stop signal at the end of the incoming edge when there is one,
        // as "Signal " followed by the signal's string form. Otherwise it is "End of authority".
        return new EndOfMovementAuthorityPointOfInterest(
                partialDistance,
                prevEdge.getEndingVertex()
                        .getSignal(StopSignal.class)
                        .map(it -> "Signal " + it.toString()).orElse("End of authority")
        );
    }
}
