/*
 * Builds warner simulation routes for route-with-class pairs whose class name is "warner". It
 * takes the entity factory, scheduler, event sink and driving policies from the Lookup it is bound
 * to. Unlike the main and standard factories, it does not check whether the route requires a next
 * route, so every supported pair becomes a WarnerSimRouteClass.
 */
package com.cyrilia.trilogy.simulator.interlocking.routeclasses;

import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.routeclass.MicroRouteWithClass;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;

/**
 * Factory of warner class's simulation routes
 */
public class WarnerSimRouteFactory extends TypeSafeSimEntityFactory<MicroRouteWithClass, SimRouteClass>
        implements ContextAwareSimEntityFactorySponsor {
    /**
     * Set to Lookup.EMPTY by the no-argument constructor, so such an instance creates routes with
     * null collaborators.
     */
    private final Lookup context;

    public WarnerSimRouteFactory() {
        this(Lookup.EMPTY);
    }

    public WarnerSimRouteFactory(Lookup context) {
        super(MicroRouteWithClass.class, SimRouteClass.class);
        this.context = context;
    }

    @Override
    protected boolean isObjSupported(MicroRouteWithClass obj) {
        return obj.getRouteClass().getName().equals("warner");
    }

    @Override
    protected SimRouteClass createEntityForObj(MicroRouteWithClass obj) {
        SimEntityFactory simEntityFactory = context.lookup(SimEntityFactory.class);
        Scheduler scheduler = context.lookup(Scheduler.class);
        SimEventsSink eventsSink = context.lookup(SimEventsSink.class);
        DrivingPolicies drivingPolicies = context.lookup(DrivingPolicies.class);

        MicroRoute microRoute = obj.getMicroRoute();
        return new WarnerSimRouteClass(microRoute, simEntityFactory, scheduler, eventsSink,
                drivingPolicies);
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
        // Returns a new factory bound to the given context; this instance's own context is not
        // carried over.
        return new WarnerSimRouteFactory(context);
    }
}
