/*
 * A compound simulation route tagged with the standard route class. All behaviour comes from
 * CompoundSimRoute; this type only adds the SimRouteClass identity.
 */
package com.cyrilia.trilogy.simulator.interlocking.routeclasses;

import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.routeclass.RouteClass;
import com.cyrilia.trilogy.micro.model.routeclass.StandardRouteClass;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.CompoundSimRoute;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

/**
 * Standard compound class router.
 *
 * @see StandardSimRouteClass
 */
public class StandardCompoundSimRouteClass extends CompoundSimRoute implements SimRouteClass {
    public StandardCompoundSimRouteClass(MicroRoute route,
                                         SimEntityFactory factory,
                                         Scheduler scheduler,
                                         SimEventsSink eventsSink) {
        // Passes no driving policies on to the base class.
        super(route, factory, scheduler, eventsSink);
    }

    public StandardCompoundSimRouteClass(MicroRoute route,
                                         SimEntityFactory factory,
                                         Scheduler scheduler,
                                         SimEventsSink eventsSink,
                                         DrivingPolicies drivingPolicies) {
        // Same as the constructor above, but also forwards the driving policies that the factories
        // look up from their context.
        super(route, factory, scheduler, eventsSink, drivingPolicies);
    }

    @Override
    public RouteClass getRouteClass() {
        // The result does not depend on the route passed in, so every instance reports the
        // standard class.
        return StandardRouteClass.getInstance();
    }
}
