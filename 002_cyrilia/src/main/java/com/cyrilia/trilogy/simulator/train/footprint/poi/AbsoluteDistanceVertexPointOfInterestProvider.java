/*
 * Contract for a source that decides, for a detection position, a vertex and its incoming and
 * outgoing path edges, whether points of interest arise there. If they do, it registers factories
 * for them by absolute distance.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

import org.openide.util.Lookup;

public interface AbsoluteDistanceVertexPointOfInterestProvider {

    boolean isInterestedIn(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge);

    void createPOIFor(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge, SimTrain train, SimTrainset trainset, Lookup context, AbsoluteDistancePointsOfInterestRegistry registry);

}
