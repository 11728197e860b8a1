/*
 * A non-empty list of points of interest that answers queries by type. Each query keeps the
 * elements for which the class's isInstance is true, so a query for a supertype also returns its
 * subtypes, cast to the requested type.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public class FixedPointsOfInterest implements PointsOfInterest {
    private final List<PointOfInterest> pointsOfInterests;

    public FixedPointsOfInterest(PointOfInterest... pointsOfInterests) {
        Preconditions.checkArgument(pointsOfInterests.length > 0, "FixedPointsOfInterest cannot be empty");
        // Arrays.asList wraps the given array rather than copying it, so later writes to that
        // array show through here.
        this.pointsOfInterests = Arrays.asList(pointsOfInterests);
    }

    public FixedPointsOfInterest(List<? extends PointOfInterest> pointsOfInterests) {
        Preconditions.checkArgument(pointsOfInterests.size() > 0, "FixedPointsOfInterest cannot be empty");
        // The list constructor copies into a new ArrayList, so later changes to the caller's list
        // are not seen.
        this.pointsOfInterests = new ArrayList<>();
        this.pointsOfInterests.addAll(pointsOfInterests);
    }

    @Override
    public boolean hasPointsOfInterest() {
        return true;
    }

    @Override
    public <T extends PointOfInterest> boolean hasPointsOfInterest(Class<T> poiClass) {
        // Returns on the first instance found, so the whole list is scanned only when nothing
        // matches.
        for(PointOfInterest pointsOfInterest : pointsOfInterests) {
            if (poiClass.isInstance(pointsOfInterest)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long countPointsOfInterest(Class<? extends PointOfInterest> poiClass) {
        return pointsOfInterests.stream()
                .filter(poiClass::isInstance)
                .count();
    }

    @Override
    public <T extends PointOfInterest> Optional<T> getPointOfInterest(Class<T> poiClass) {
        return pointsOfInterests.stream()
                .filter(poiClass::isInstance)
                .map(poiClass::cast)
                .findAny();
    }

    @Override
    public <T extends PointOfInterest> Stream<T> getPointsOfInterest(Class<T> poiClass) {
        return pointsOfInterests.stream()
                .filter(poiClass::isInstance)
                .map(poiClass::cast);
    }
}
