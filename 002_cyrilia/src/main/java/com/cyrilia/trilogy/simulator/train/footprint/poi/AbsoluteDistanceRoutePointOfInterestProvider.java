/*
 * Contract for a source that checks a route and, if interested, reports factories with their
 * distances through the supplied two-argument callback.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.interlocking.SimRoute;

import java.util.function.BiConsumer;
import java.util.function.Function;

import org.openide.util.Lookup;

public interface AbsoluteDistanceRoutePointOfInterestProvider {

    boolean isInterestedIn(SimRoute route);
    void createPOIFor(SimRoute route, Lookup context, BiConsumer<Double, Function<Double, PointOfInterest>> registry);

}
