/*
 * Sink for point-of-interest factories keyed by absolute distance; the single-argument form
 * registers at distance 0.0.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import java.util.function.Function;

public interface AbsoluteDistancePointsOfInterestRegistry {

    void register(double absoluteDistance, Function<Double, PointOfInterest> poiFactory);

    default void register(Function<Double, PointOfInterest> poiFactory) {
        this.register(0.0, poiFactory);
    }

}
