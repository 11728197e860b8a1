/*
 * A contract for building one point of interest at a path vertex. isInterestedIn decides whether
 * the provider applies, and createPOIFor builds the point at the given partial distance. The
 * providers here expect createPOIFor to be called only after isInterestedIn returns true.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public interface VertexPointOfInterestProvider {

    boolean isInterestedIn(POIDetectionPosition position, SimVertex vertex,
                           SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge);

    PointOfInterest createPOIFor(POIDetectionPosition position, SimVertex vertex,
                                 SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge,
                                 double partialDistance);

}
