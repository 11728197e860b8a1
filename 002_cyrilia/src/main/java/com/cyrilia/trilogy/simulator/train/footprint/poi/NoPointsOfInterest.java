/*
 * An empty PointsOfInterest shared as a single instance. Every query reports no points, a count of
 * zero, an empty Optional or an empty stream, and unmet constraints resolve to the shared
 * NoUnmetConstraints.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.train.SimTrainStateQuery;

import java.util.Optional;
import java.util.stream.Stream;

public class NoPointsOfInterest implements PointsOfInterest {

    /**
     * The private constructor and static instance mean every caller shares this one empty object.
     */
    private static final PointsOfInterest INSTANCE = new NoPointsOfInterest();

    public static PointsOfInterest getInstance() {
        return INSTANCE;
    }

    private NoPointsOfInterest() {
    }


    @Override
    public boolean hasPointsOfInterest() {
        return false;
    }

    @Override
    public long countPointsOfInterest() {
        return 0;
    }

    @Override
    public <T extends PointOfInterest> Optional<T> getPointOfInterest(Class<T> poiClass) {
        return Optional.empty();
    }

    @Override
    public Stream<PointOfInterest> getPointsOfInterest() {
        return Stream.empty();
    }

    @Override
    public <T extends PointOfInterest> boolean hasPointsOfInterest(Class<T> poiClass) {
        return false;
    }

    @Override
    public long countPointsOfInterest(Class<? extends PointOfInterest> poiClass) {
        return 0;
    }

    @Override
    public <T extends PointOfInterest> Stream<T> getPointsOfInterest(Class<T> poiClass) {
        return Stream.empty();
    }

    @Override
    public UnmetConstraints getUnmetConstraints(SimTrainStateQuery state) {
        // With no points there can be no constraints, so the train state is not looked at.
        return NoUnmetConstraints.getInstance();
    }
}
