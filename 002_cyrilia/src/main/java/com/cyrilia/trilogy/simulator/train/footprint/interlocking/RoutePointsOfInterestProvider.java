package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointsOfInterest;

/**
 * Provides the points of interest linked to a route, such as constraints, events or other features
 * that a train needs to interact with.
 */
public interface RoutePointsOfInterestProvider {
    SimRoute getRoute();

    /**
     * Returns the points lying between the two positions. The smoothing and prediction distances
     * extend how far the lookup reaches.
     */
    PointsOfInterest getPointsOfInterestBetween(double previousPosition, double currentPosition, double smoothingDistance, double predictionDistance);
}
