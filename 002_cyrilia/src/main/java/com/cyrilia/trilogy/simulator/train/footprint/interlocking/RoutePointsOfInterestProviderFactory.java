/*
 * Creates a points-of-interest provider for a single route.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.interlocking.SimRoute;

public interface RoutePointsOfInterestProviderFactory {
    RoutePointsOfInterestProvider createProviderFor(SimRoute route);
}
