/*
 * Presents two point-of-interest sets as one, answering each query by asking the first set and
 * then the second and joining, summing or or-ing the answers. Instances are built through compose,
 * which avoids wrapping when either side is empty.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.google.common.base.Preconditions;
import com.google.common.collect.Streams;

import java.util.Optional;
import java.util.stream.Stream;

public class CompositePointsOfInterest implements PointsOfInterest {

    private final PointsOfInterest first;
    private final PointsOfInterest second;

    public static PointsOfInterest compose(PointsOfInterest first, PointsOfInterest second) {
        // If first is empty, second is returned even when it is empty too, so two empty inputs
        // give back the second input.
        if (!first.hasPointsOfInterest()) {
            return second;
        }
        if (!second.hasPointsOfInterest()) {
            return first;
        }
        return new CompositePointsOfInterest(first, second);
    }

    /**
     * Package-private, so callers outside the package go through compose; both parts must be
     * non-null.
     */
    CompositePointsOfInterest(PointsOfInterest first, PointsOfInterest second) {
        Preconditions.checkArgument(first != null);
        Preconditions.checkArgument(second != null);
        this.first = first;
        this.second = second;
    }

    @Override
    public Stream<PointOfInterest> getPointsOfInterest() {
        // The concatenated stream keeps order: all of first's points come before second's.
        return Streams.concat(first.getPointsOfInterest(), second.getPointsOfInterest());
    }

    @Override
    public <T extends PointOfInterest> Stream<T> getPointsOfInterest(Class<T> poiClass) {
        return Streams.concat(first.getPointsOfInterest(poiClass), second.getPointsOfInterest(poiClass));
    }

    @Override
    public boolean hasPointsOfInterest() {
        return first.hasPointsOfInterest() || second.hasPointsOfInterest();
    }

    @Override
    public <T extends PointOfInterest> boolean hasPointsOfInterest(Class<T> poiClass) {
        return first.hasPointsOfInterest(poiClass) || second.hasPointsOfInterest(poiClass);
    }

    @Override
    public long countPointsOfInterest() {
        return first.countPointsOfInterest() + second.countPointsOfInterest();
    }

    @Override
    public long countPointsOfInterest(Class<? extends PointOfInterest> poiClass) {
        return first.countPointsOfInterest(poiClass) + second.countPointsOfInterest(poiClass);
    }

    @Override
    public <T extends PointOfInterest> Optional<T> getPointOfInterest(Class<T> poiClass) {
        // The first set wins when both hold a match; second is asked only when first has none.
        Optional<T> f = first.getPointOfInterest(poiClass);
        return f.isPresent() ? f : second.getPointOfInterest(poiClass);
    }

}
