/*
 * Marks the end of one route and keeps a reference to that route for callers that read it back.
 * Its description is built from the route name.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbstractPartialDistancePointOfInterest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents the end of a route.
 */
public class RouteEndPointOfInterest extends AbstractPartialDistancePointOfInterest {
    private static final Logger logger = LoggerFactory.getLogger(RouteEndPointOfInterest.class);
    private final SimRoute route;

    public RouteEndPointOfInterest(double offset, SimRoute route) {
        super(offset, "End of route " + route.getName());
        this.route = route;
    }

    public SimRoute getRoute() {
        return route;
    }
}
