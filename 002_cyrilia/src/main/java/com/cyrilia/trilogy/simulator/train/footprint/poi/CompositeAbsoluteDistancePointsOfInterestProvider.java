/*
 * Joins two absolute-distance providers so that one query returns the points of interest of both
 * for the same window and base distance.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.google.common.base.Preconditions;

public class CompositeAbsoluteDistancePointsOfInterestProvider implements AbsoluteDistancePointsOfInterestProvider {

    private final AbsoluteDistancePointsOfInterestProvider first;
    private final AbsoluteDistancePointsOfInterestProvider second;

    public CompositeAbsoluteDistancePointsOfInterestProvider(AbsoluteDistancePointsOfInterestProvider first, AbsoluteDistancePointsOfInterestProvider second) {
        // Nulls are rejected here with IllegalArgumentException, so queries never need to check.
        Preconditions.checkArgument(first != null, "first cannot be null");
        Preconditions.checkArgument(second != null, "second cannot be null");
        this.first = first;
        this.second = second;
    }

    @Override
    public PointsOfInterest getPointsOfInterestBetween(double fromAbsoluteDistance, double toAbsoluteDistance, double initialPartialDistance) {
        // Both providers are queried every time. Because compose drops an empty side, when one
        // side is empty the other side's result is returned itself.
        return CompositePointsOfInterest.compose(this.first.getPointsOfInterestBetween(fromAbsoluteDistance, toAbsoluteDistance, initialPartialDistance), this.second.getPointsOfInterestBetween(fromAbsoluteDistance, toAbsoluteDistance, initialPartialDistance));
    }

}
