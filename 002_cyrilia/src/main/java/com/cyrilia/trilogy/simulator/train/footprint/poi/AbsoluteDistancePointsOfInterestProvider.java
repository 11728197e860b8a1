/*
 * Contract for fetching the points of interest lying within an absolute-distance window.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

public interface AbsoluteDistancePointsOfInterestProvider {

    PointsOfInterest getPointsOfInterestBetween(double fromAbsoluteDistance, double toAbsoluteDistance, double initialPartialDistance);

}
