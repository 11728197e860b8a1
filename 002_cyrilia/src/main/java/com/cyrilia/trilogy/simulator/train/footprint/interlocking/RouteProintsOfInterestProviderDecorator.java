/*
 * Wraps an existing route provider for a route it supports, given the train, the delegate and a
 * Lookup for collaborators.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import org.openide.util.Lookup;

public interface RouteProintsOfInterestProviderDecorator {
    boolean isSupported(SimRoute route);
    RoutePointsOfInterestProvider createProviderDecoratorFor(SimRoute route, SimTrain train, RoutePointsOfInterestProvider delegate, Lookup lookup);
}
