/*
 * Builds CallOnSimRouteClass instances for routes whose class name is "callon", taking the
 * factory, scheduler, events sink and driving policies from a Lookup context. The no-argument
 * constructor binds an empty context. createFactorySponsorFor returns a new factory bound to the
 * supplied context, and createEntityForObj reads that context on each call.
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

public class CallOnSimRouteClassFactory extends TypeSafeSimEntityFactory<MicroRouteWithClass, SimRouteClass>
        implements ContextAwareSimEntityFactorySponsor
{
    private final Lookup context;

    public CallOnSimRouteClassFactory()
    {
        // With Lookup.EMPTY every lookup yields null, so routes built by this instance receive
        // null services.
        this(Lookup.EMPTY);
    }

    public CallOnSimRouteClassFactory(Lookup context)
    {
        super(MicroRouteWithClass.class, SimRouteClass.class);

        this.context = context;
    }

    @Override
    protected boolean isObjSupported(MicroRouteWithClass obj)
    {
        // Matching is by exact, case-sensitive class name.
        return obj.getRouteClass().getName().equals("callon");
    }

    @Override
    protected SimRouteClass createEntityForObj(MicroRouteWithClass obj)
    {
        // Services are looked up on every creation rather than cached, so each route sees whatever
        // the context holds at that time.
        SimEntityFactory simEntityFactory = context.lookup(SimEntityFactory.class);
        Scheduler scheduler = context.lookup(Scheduler.class);
        SimEventsSink eventsSink = context.lookup(SimEventsSink.class);
        DrivingPolicies drivingPolicies = context.lookup(DrivingPolicies.class);

        MicroRoute microRoute = obj.getMicroRoute();

        return new CallOnSimRouteClass(microRoute, simEntityFactory, scheduler, eventsSink, drivingPolicies);
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(Lookup context)
    {
        return new CallOnSimRouteClassFactory(context);
    }
}
