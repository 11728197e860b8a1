/*
 * Wraps another points-of-interest collection for one train and hides any conditionally enabled
 * point that is not enabled for that train. All other points pass through unchanged.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.ConditionallyEnabledPointOfInterest;

import java.util.stream.Stream;

public class EnabledPointsOfInterest implements PointsOfInterest {
    private final PointsOfInterest inner;
    private final SimTrain train;

    public EnabledPointsOfInterest(PointsOfInterest inner, SimTrain train) {
        // A null inner collection or train fails here with IllegalArgumentException, so the
        // filters never dereference null.
        Preconditions.checkArgument(inner != null);
        Preconditions.checkArgument(train != null);

        this.inner = inner;
        this.train = train;
    }

    @Override
    public <T extends PointOfInterest> Stream<T> getPointsOfInterest(Class<T> poiClass) {
        // The enabled test runs lazily per element as the stream is consumed, so isEnabled sees
        // the train as it is at that moment, not at construction.
        return inner.getPointsOfInterest(poiClass)
                .filter(p -> {
                    if (p instanceof ConditionallyEnabledPointOfInterest) {
                        return ((ConditionallyEnabledPointOfInterest)p).isEnabled(train);
                    } else {
                        return true;
                    }
                });
    }

    @Override
    public <T extends PointOfInterest> Stream<T> getPointsOfInterestSortedByDistance(Class<T> poiClass) {
        // The input already comes filtered from getPointsOfInterest and is ordered with the
        // interface's POI_COMPARATOR before the enabled test is applied.
        return getPointsOfInterest(poiClass)
                .sorted(POI_COMPARATOR)
                .filter(p -> {
                    if (p instanceof ConditionallyEnabledPointOfInterest) {
                        return ((ConditionallyEnabledPointOfInterest)p).isEnabled(train);
                    } else {
                        return true;
                    }
                });
    }
}
