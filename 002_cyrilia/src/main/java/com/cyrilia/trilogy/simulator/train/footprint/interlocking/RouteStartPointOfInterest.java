package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbstractPartialDistancePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NotifiablePointOfInterest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passing the route start occupies the route with this train at the passage time.
 */
public class RouteStartPointOfInterest extends AbstractPartialDistancePointOfInterest implements NotifiablePointOfInterest {

    private static final Logger logger = LoggerFactory.getLogger(RouteStartPointOfInterest.class);

    private final SimRoute route;

    public RouteStartPointOfInterest (double offset, String description, SimRoute route) {
        super(offset, description);
        this.route = route;
    }

    /**
     * Marks the route as occupied by the entering train.
     *
     * @param time simulation time at which the passage through this point of interest occurred (seconds)
     * @param currentStep the simulation step in which the passage through this point of interest occurred
     * @param simTrain the train to which this constraint was notified
     */
    @Override
    public void notify (double time, Step currentStep, SimTrain simTrain) {
        this.route.occupy(time, simTrain);
    }

    public SimRoute getRoute () {
        return this.route;
    }
}
