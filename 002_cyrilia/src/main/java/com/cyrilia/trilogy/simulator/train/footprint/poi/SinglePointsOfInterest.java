/*
 * Holds exactly one non-null point of interest and answers every class query with an isInstance
 * check against it. Counting or listing all points uses the interface defaults, which end in
 * getPointsOfInterest(PointOfInterest.class) and yield that one point.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.google.common.base.Preconditions;
import com.google.common.collect.Streams;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * {@link PointsOfInterest} implementation that has a single point of interest.
 */
public class SinglePointsOfInterest implements PointsOfInterest {
    /** Point of interest. */
    private final PointOfInterest pointOfInterest;

    /**
     * Constructor.
     * @param pointOfInterest               point of interest
     */
    public SinglePointsOfInterest(final PointOfInterest pointOfInterest) {
        // A null point throws IllegalArgumentException here, which is what lets
        // hasPointsOfInterest return true without checking.
        Preconditions.checkArgument(pointOfInterest != null);
        this.pointOfInterest = pointOfInterest;
    }

    @Override
    public boolean hasPointsOfInterest() {
        return true;
    }

    @Override
    public <T extends PointOfInterest> boolean hasPointsOfInterest(final Class<T> poiClass) {
        return poiClass.isInstance(this.pointOfInterest);
    }

    @Override
    public long countPointsOfInterest(final Class<? extends PointOfInterest> poiClass) {
        return poiClass.isInstance(this.pointOfInterest) ? 1 : 0;
    }

    @Override
    public <T extends PointOfInterest> Optional<T> getPointOfInterest(final Class<T> poiClass) {
        // The cast cannot fail because isInstance has already matched, and asking for
        // PointOfInterest.class always matches.
        return poiClass.isInstance(this.pointOfInterest) ? Optional.of(poiClass.cast(this.pointOfInterest)) : Optional.empty();
    }

    @Override
    public <T extends PointOfInterest> Stream<T> getPointsOfInterest(final Class<T> poiClass) {
        // Yields a stream of zero or one element from the Optional.
        return Streams.stream(this.getPointOfInterest(poiClass));
    }
}
