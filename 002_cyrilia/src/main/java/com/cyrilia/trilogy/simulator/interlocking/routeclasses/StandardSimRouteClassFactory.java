/*
 * Builds simulation routes for route-with-class pairs whose class name is "standard". Each
 * instance is bound to a Lookup that supplies the entity factory, scheduler, event sink and
 * driving policies for every route it creates. createFactorySponsorFor returns a copy bound to
 * another context. Routes that need a following route become StandardCompoundSimRouteClass, and
 * all others become StandardSimRouteClass.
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
 * Factory of standard class's simulation routes
 */
public class StandardSimRouteClassFactory extends TypeSafeSimEntityFactory<MicroRouteWithClass, SimRouteClass>
        implements ContextAwareSimEntityFactorySponsor {
    /**
     * Empty when the no-argument constructor is used; in that case every collaborator looked up
     * below is null.
     */
    private final Lookup context;

    public StandardSimRouteClassFactory() {
        this(Lookup.EMPTY);
    }

    public StandardSimRouteClassFactory(Lookup context) {
        super(MicroRouteWithClass.class, SimRouteClass.class);
        this.context = context;
    }

    @Override
    protected boolean isObjSupported(MicroRouteWithClass obj) {
        // Compares the class name exactly, so a name with different spelling or case is not
        // supported.
        return obj.getRouteClass().getName().equals("standard");
    }

    @Override
    protected SimRouteClass createEntityForObj(MicroRouteWithClass obj) {
        SimEntityFactory simEntityFactory = context.lookup(SimEntityFactory.class);
        Scheduler scheduler = context.lookup(Scheduler.class);
        SimEventsSink eventsSink = context.lookup(SimEventsSink.class);
        DrivingPolicies drivingPolicies = context.lookup(DrivingPolicies.class);

        MicroRoute microRoute = obj.getMicroRoute();
        // Example: a route with isRequireNextRoute true yields the compound variant, and one with
        // false yields the plain variant.
        if (microRoute.isRequireNextRoute()) {
            return new StandardCompoundSimRouteClass(microRoute, simEntityFactory, scheduler, eventsSink,
                    drivingPolicies);
        } else {
            return new StandardSimRouteClass(microRoute, simEntityFactory, scheduler, eventsSink,
                    drivingPolicies);
        }
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
        return new StandardSimRouteClassFactory(context);
    }
}
