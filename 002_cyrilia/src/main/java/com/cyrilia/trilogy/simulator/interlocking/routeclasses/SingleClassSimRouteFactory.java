/*
 * Turns a classful route with a single enabled class into its class-specific simulation route.
 * Support is judged from the route's classes configuration. Creation finds the enabled class and
 * passes the route-with-class pair back to the entity factory from the bound context, asking for a
 * SimRouteClass. A factory that accepts such pairs then builds the actual route.
 */
package com.cyrilia.trilogy.simulator.interlocking.routeclasses;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.routeclass.MicroRouteClassesConfiguration;
import com.cyrilia.trilogy.micro.model.routeclass.MicroRouteWithClass;
import com.cyrilia.trilogy.micro.model.routeclass.RouteClass;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;

import org.openide.util.Lookup;

/**
 * This factory simulates classful routes by finding out the single class that the
 * route participates in.
 */
public class SingleClassSimRouteFactory extends TypeSafeSimEntityFactory<MicroRoute, SimRoute>
        implements ContextAwareSimEntityFactorySponsor {
    private final Lookup context;

    public SingleClassSimRouteFactory() {
        this(Lookup.EMPTY);
    }

    public SingleClassSimRouteFactory(Lookup context) {
        super(MicroRoute.class, SimRoute.class);
        this.context = context;
    }

    @Override
    protected boolean isObjSupported(MicroRoute obj) {
        if (!obj.isClassfulRoute())
            return false;
        MicroRouteClassesConfiguration routeClassesConfiguration = obj.getRouteClassesConfiguration();
        // Routes with more than one enabled class are rejected here and left to other factories.
        if (routeClassesConfiguration.getEnabledClassesCount() > 1)
            return false;
        return true;
    }

    @Override
    protected SimRoute createEntityForObj(MicroRoute obj) {
        // With the no-argument constructor the context is Lookup.EMPTY, and this lookup yields
        // null.
        SimEntityFactory factory = context.lookup(SimEntityFactory.class);

        // Get the only class
        MicroRouteWithClass microRouteWithClass = getOnlyClass(obj);

        // Delegate the creation to the classes factory
        return factory.createEntityFor(microRouteWithClass, SimRouteClass.class);
    }

    private static MicroRouteWithClass getOnlyClass(MicroRoute route) {
        Preconditions.checkArgument(route.isClassfulRoute(), "Not a classful route");
        // Requires exactly one enabled class, so the loop below has a single possible match.
        Preconditions.checkArgument(route.getRouteClassesConfiguration().getEnabledClassesCount() == 1,
                "Not a single class route");

        MicroRouteClassesConfiguration routeClassesConfiguration = route.getRouteClassesConfiguration();
        // Scans the classes available to the route's signalling system in the order they are given
        // and returns the first enabled one. The throw below is reached only if none of them is
        // enabled.
        for (RouteClass routeClass : RouteClass.getAvailableClasses(route.getSignallingSystem())) {
            if (routeClassesConfiguration.isClassEnabled(routeClass))
                return new MicroRouteWithClass<>(route, routeClass);
        }
        throw new IllegalArgumentException("Not a single class route");
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
        return new SingleClassSimRouteFactory(context);
    }
}
