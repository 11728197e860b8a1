/*
 * Builds points-of-interest providers for classful routes. A proxy first gathers one provider from
 * every sponsor, found through the default Lookup, that accepts an enabled route class of the
 * route. A one-shot state listener then adds a provider for the route's current class when the
 * given train reserves the route, and removes itself afterwards. Non-classful routes are rejected
 * by isSupported, and createProviderFor casts the route without further checks.
 */
package com.cyrilia.trilogy.simulator.interlocking.routeclasses;

import com.cyrilia.trilogy.micro.model.routeclass.MicroRouteClassesConfiguration;
import com.cyrilia.trilogy.micro.model.routeclass.RouteClass;
import com.cyrilia.trilogy.micro.model.routeclass.RouteClassConfiguration;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RoutePointsOfInterestProvider;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RoutePointsOfInterestProviderFactory;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RoutePointsOfInterestProviderProxy;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RouteProintsOfInterestProviderSponsor;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.StandardRoutePointsOfInterestProviderFactory;

import java.util.Collection;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassfulRouteProintsOfInterestProviderSponsor implements RouteProintsOfInterestProviderSponsor
{
    private static final Logger logger = LoggerFactory.getLogger(StandardRoutePointsOfInterestProviderFactory.class);

    /**
     * Sponsors are resolved from the global Lookup once per instance, when the instance is
     * constructed.
     */
    private final Collection<? extends RouteClassProintsOfInterestProviderSponsor> sponsors = Lookup.getDefault().lookupAll(RouteClassProintsOfInterestProviderSponsor.class);

    @Override
    public boolean isSupported(SimRoute route)
    {
        return route instanceof ClassfulSimRoute;
    }

    @Override
    public RoutePointsOfInterestProvider createProviderFor(SimRoute route, SimTrain train, Lookup context)
    {
        RoutePointsOfInterestProviderProxy proxy = new RoutePointsOfInterestProviderProxy(route);
        ClassfulSimRoute classfulSimRoute = (ClassfulSimRoute) route;
        MicroRouteClassesConfiguration routeClassesConfiguration = classfulSimRoute.getMicroRoute().getRouteClassesConfiguration();
        // Only classes available for the route's signalling system and enabled in its
        // configuration are considered.
        for (RouteClass routeClass : RouteClass.getAvailableClasses(classfulSimRoute.getSignallingSystem()))
        {
            if (routeClassesConfiguration.isClassEnabled(routeClass))
            {
                RouteClassConfiguration routeClassConfiguration = routeClassesConfiguration.getConfiguration(routeClass);

                for (RouteClassProintsOfInterestProviderSponsor sponsor : sponsors)
                {
                    // A sponsor matches when its configuration type is the class's configuration
                    // type or a supertype of it, and the sponsor itself accepts this route, class
                    // and configuration. Several sponsors may each add a provider for the same
                    // class.
                    if (sponsor.getConfigurationClass().isAssignableFrom(routeClass.getConfigurationClass())
                            && sponsor.isSupported(classfulSimRoute, routeClass, routeClassConfiguration))
                    {
                        proxy.addProvider(sponsor.createProviderFor(classfulSimRoute, routeClass, routeClassConfiguration, train, context));
                    }
                }
            }
        }

        // The class actually in force is only known once the route is reserved, so its provider is
        // added to the proxy later.
        route.addStateListener(new SimRoute.SimRouteStateListener()
        {
            @Override
            public void stateChanged(SimRoute self, double time, SimRoute.State oldState, SimRoute.State newState, SimTrain reservingTrain)
            {
                // Reservations by other trains, and state changes other than to RESERVED, are
                // ignored.
                if (train == reservingTrain && newState == SimRoute.State.RESERVED)
                {
                    ClassfulSimRoute classfulSimRoute = (ClassfulSimRoute) route;
                    SimRouteClass currentClass = classfulSimRoute.getCurrentClass();
                    RoutePointsOfInterestProviderFactory routePointsOfInterestProviderFactory = context.lookup(RoutePointsOfInterestProviderFactory.class);
                    // The real provider comes from the factory in the caller's context and is
                    // built for the class that is current at reservation time.
                    RoutePointsOfInterestProvider realProvider = routePointsOfInterestProviderFactory.createProviderFor(currentClass);
                    proxy.addProvider(realProvider);

                    // Removing the listener makes sure the current-class provider is added only
                    // once per proxy.
                    route.removeStateListener(this);
                }
            }
        });

        return proxy;
    }
}
