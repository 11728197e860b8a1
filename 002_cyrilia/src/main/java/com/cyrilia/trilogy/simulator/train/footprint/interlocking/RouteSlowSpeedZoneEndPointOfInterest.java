/*
 * A point of interest that marks the end of a slow-speed zone on a route and carries only its
 * offset, description and route. Its notify body is empty, so it acts on callers only through its
 * position and the route it reports.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbstractPartialDistancePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NotifiablePointOfInterest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RouteSlowSpeedZoneEndPointOfInterest extends AbstractPartialDistancePointOfInterest implements NotifiablePointOfInterest {

    private static final Logger logger = LoggerFactory.getLogger(RouteSlowSpeedZoneEndPointOfInterest.class);

    private final SimRoute route;

    public RouteSlowSpeedZoneEndPointOfInterest (double offset, String description, SimRoute route) {
        super(offset, description);
        this.route = route;
    }

    public SimRoute getRoute () {
        return this.route;
    }

    @Override
    public void notify (double time, Step currentStep, SimTrain simTrain) {

    }
}
