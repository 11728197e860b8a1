/*
 * Creates a fresh route provider for a route it reports as supported, per train, using a Lookup
 * for collaborators.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import org.openide.util.Lookup;

public interface RouteProintsOfInterestProviderSponsor {
    boolean isSupported(SimRoute route);
    RoutePointsOfInterestProvider createProviderFor(SimRoute route, SimTrain train, Lookup lookup);
}
