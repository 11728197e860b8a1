/*
 * Contract for sources of points of interest lying along one edge between two offsets.
 * Implementations such as the halt-position provider expect createPOIFor to be called only after
 * isInterestedIn returned true.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public interface EdgePointOfInterestProvider {
    boolean isInterestedIn(POIDetectionPosition position, SimTrainPathEdge edge, double fromOffset, double toOffset);

    PointOfInterest createPOIFor(POIDetectionPosition position, SimTrainPathEdge edge, double fromOffset, double toOffset, double initialPartialDistance);
}
