package com.cyrilia.trilogy.simulator.interlocking.routeclasses;

import com.cyrilia.trilogy.macro.train.DispatchingHint;
import com.cyrilia.trilogy.macro.train.dispatching.DispatchingHints;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlap;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.micro.model.routeclass.MicroRouteRestrictedOverlap;
import com.cyrilia.trilogy.micro.model.routeclass.WarnerRouteClass;
import com.cyrilia.trilogy.micro.model.routeclass.WarnerRouteClassConfiguration;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Set;

/**
 * A warner's simulation router class.
 * <p>A route of the warner class has the following traits:</p>
 * <ul>
 * <li>Does not reserve track occupancy beyond a fixed number of exits.</li>
 * <li>Does not extend an overlap timing beyond the delay introduced when the next
 * route is locked.</li>
 * </ul>
 */
public class WarnerSimRouteClass extends AbstractDelayedSimRouteClass<WarnerRouteClassConfiguration>
        implements SimRouteClass {

    public WarnerSimRouteClass(MicroRoute route,
                               SimEntityFactory factory,
                               Scheduler scheduler,
                               SimEventsSink eventsSink) {
        // Overlap is cut at the warner configuration's end vertex; driving policies are null in
        // this variant.
        super(WarnerRouteClass.getInstance(),
                route,
                getRestrictedOverlap(route),
                factory, scheduler, eventsSink, null);
    }

    public WarnerSimRouteClass(MicroRoute route, SimEntityFactory factory,
                               Scheduler scheduler, SimEventsSink eventsSink,
                               DrivingPolicies drivingPolicies) {
        super(WarnerRouteClass.getInstance(),
                route,
                getRestrictedOverlap(route),
                factory,
                scheduler, eventsSink,
                drivingPolicies);
    }

    /**
     * Requires the route to carry a warner configuration; this runs during the constructor's super
     * call, before any field is set.
     */
    private static MicroRouteOverlap getRestrictedOverlap(MicroRoute route) {
        Vertex overlapEndVertex = route.getRouteClassesConfiguration()
                .getConfiguration(WarnerRouteClass.getInstance())
                .getOverlapEndVertex();
        return new MicroRouteRestrictedOverlap(route, overlapEndVertex);
    }

    @Override
    public int getReservationDepth() {
        // Reserves only one route beyond the current one, whatever the base class would use.
        return 1;
    }

    @Override
    public boolean isPreferred(Set<DispatchingHint> dispatchingHints) {
        // This is preferred whenever exiting the track occupancy may generate conflicts
        return dispatchingHints.contains(DispatchingHints.CONFLICT_ON_EXIT);
    }

    @Override
    public void nextRouteReserved(double time, SimRoute nextRoute, SimTrain train) {
        // Base bookkeeping must run before stepping up so the train targets a route already
        // recorded as reserved.
        super.nextRouteReserved(time, nextRoute, train);
        // The train must immediately "step up" and target the next route
        doStepUp(time, train);
    }
}
