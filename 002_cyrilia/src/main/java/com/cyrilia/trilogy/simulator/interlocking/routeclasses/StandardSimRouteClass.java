package com.cyrilia.trilogy.simulator.interlocking.routeclasses;

import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlap;
import com.cyrilia.trilogy.micro.model.routeclass.MainRouteClass;
import com.cyrilia.trilogy.micro.model.routeclass.MainRouteClassConfiguration;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

/**
 * A standard simulation route class.
 * <p>A route of the standard class has the following traits:</p>
 * <ul>
 * <li>Does not reserve track occupancy beyond the next route</li>
 * <li>Does not extend an overlap timing beyond the delay introduced when the next
 * route is locked.</li>
 * </ul>
 */
public class StandardSimRouteClass extends AbstractDelayedSimRouteClass<MainRouteClassConfiguration>
        implements SimRouteClass {

    /**
     * Passes MainRouteClass rather than a standard class, so the delayed behaviour is driven by
     * the main class configuration.
     */
    public StandardSimRouteClass(MicroRoute route,
                                 SimEntityFactory factory,
                                 Scheduler scheduler,
                                 SimEventsSink eventsSink) {
        super(MainRouteClass.getInstance(), route, factory, scheduler, eventsSink);
    }

    public StandardSimRouteClass(MicroRoute route, SimEntityFactory factory,
                                 Scheduler scheduler, SimEventsSink eventsSink,
                                 DrivingPolicies drivingPolicies) {
        // Same as above, with the driving policies forwarded.
        super(MainRouteClass.getInstance(), route, factory, scheduler, eventsSink, drivingPolicies);
    }

    /**
     * Takes an explicit overlap instead of the route's default, for callers that compute a
     * restricted one.
     */
    public StandardSimRouteClass(MicroRoute route, MicroRouteOverlap overlap,
                                 SimEntityFactory factory, Scheduler scheduler,
                                 SimEventsSink eventsSink, DrivingPolicies drivingPolicies) {
        super(MainRouteClass.getInstance(), route, overlap, factory, scheduler, eventsSink,
                drivingPolicies);
    }
}
