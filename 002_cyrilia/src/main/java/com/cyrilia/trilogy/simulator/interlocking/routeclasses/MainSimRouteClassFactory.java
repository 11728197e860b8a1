/*
 * Builds simulation routes for route-with-class pairs whose class name is "main". Each instance is
 * bound to a Lookup, and createFactorySponsorFor returns a copy bound to a given context.
 * createEntityForObj takes the entity factory, scheduler, event sink and driving policies from
 * that context. Whether the route requires a next route decides between the compound and the plain
 * main route class.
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
 * Factory of main simulation's routes
 */
public class MainSimRouteClassFactory extends TypeSafeSimEntityFactory<MicroRouteWithClass, SimRouteClass>
        implements ContextAwareSimEntityFactorySponsor {
    /**
     * Source of the collaborators for created routes; the no-argument constructor uses
     * Lookup.EMPTY, so its lookups find nothing.
     */
    private final Lookup context;

    public MainSimRouteClassFactory() {
        this(Lookup.EMPTY);
    }

    public MainSimRouteClassFactory(Lookup context) {
        super(MicroRouteWithClass.class, SimRouteClass.class);
        this.context = context;
    }

    @Override
    protected boolean isObjSupported(MicroRouteWithClass obj) {
        // Matches on the class name string alone, so a class named "standard" is left to another
        // factory.
        return obj.getRouteClass().getName().equals("main");
    }

    @Override
    protected SimRouteClass createEntityForObj(MicroRouteWithClass obj) {
        SimEntityFactory simEntityFactory = context.lookup(SimEntityFactory.class);
        Scheduler scheduler = context.lookup(Scheduler.class);
        SimEventsSink eventsSink = context.lookup(SimEventsSink.class);
        DrivingPolicies drivingPolicies = context.lookup(DrivingPolicies.class);

        MicroRoute microRoute = obj.getMicroRoute();
        // Picks the compound variant when the route needs a following route to be valid.
        if (microRoute.isRequireNextRoute()) {
            return new MainCompoundSimRouteClass(microRoute, simEntityFactory, scheduler, eventsSink,
                    drivingPolicies);
        } else {
            return new MainSimRouteClass(microRoute, simEntityFactory, scheduler, eventsSink,
                    drivingPolicies);
        }
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
        return new MainSimRouteClassFactory(context);
    }
}
