/*
 * A point of interest that starts a slow-speed zone on a route and acts as a constraint on a
 * predicted train state. The limit is the stored speed scaled by the train's cruising factor from
 * its performances. Passing the point triggers nothing, because notify is empty.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.SimTrainStateQuery;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbstractPartialDistancePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.Constraint;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NotifiablePointOfInterest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RouteSlowSpeedZoneStartConstraint extends AbstractPartialDistancePointOfInterest implements NotifiablePointOfInterest, Constraint {

    private static final Logger logger = LoggerFactory.getLogger(RouteSlowSpeedZoneStartConstraint.class);

    private final SimRoute route;
    private final double speed;

    public RouteSlowSpeedZoneStartConstraint (double offset, String description, SimRoute route, double speed) {
        super(offset, description);
        this.route = route;
        this.speed = speed;
    }

    public SimRoute getRoute () {
        return this.route;
    }

    @Override
    public boolean isMet (SimTrainStateQuery state) {
        // Both the speed at this point's inherited partialDistance and the final speed must stay
        // at or below the limit. Example: speed 0.5 and cruising 1.1 give a limit of 0.55. A speed
        // of 0.6 at the point fails, and 0.55 passes.
        if (state.getSpeedAtDistance(this.partialDistance) > this.speed * state.getPerformances().getCruising()) {
            return false;
        }
        if (state.getFinalSpeed() > this.speed * state.getPerformances().getCruising()) {
            return false;
        }
        return true;
    }

    @Override
    public void notify (double time, Step currentStep, SimTrain simTrain) {

    }

    public double getSpeed () {
        return this.speed;
    }
}
