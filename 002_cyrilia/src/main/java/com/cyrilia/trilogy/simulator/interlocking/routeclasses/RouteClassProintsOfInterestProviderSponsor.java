package com.cyrilia.trilogy.simulator.interlocking.routeclasses;

import com.cyrilia.trilogy.micro.model.routeclass.RouteClass;
import com.cyrilia.trilogy.micro.model.routeclass.RouteClassConfiguration;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.RoutePointsOfInterestProvider;

import org.openide.util.Lookup;

/**
 * Sponsor of {@link RoutePointsOfInterestProvider} for some route configuration of some class.
 */
public interface RouteClassProintsOfInterestProviderSponsor<T extends RouteClassConfiguration> {
    /**
     * The class of route classes configuration supported by this factory
     */
    Class<T> getConfigurationClass();

    /**
     * Determines whether for the given route, class and route configuration the this factory can
     * construct an points of interest provider.
     *
     * @param route the route
     * @param routeClass the class, non-null
     * @param configuration the configuration for the class, non-null
     * @return true if an points of interest provider can be constructed
     */
    boolean isSupported(ClassfulSimRoute route, RouteClass<? extends T> routeClass, T configuration);

    /**
     * Creates the points of interest provider for the given parameters.
     *
     * @param route the route
     * @param routeClass the class, non-null
     * @param configuration the configuration for the class, non-null
     * @param train the train
     * @param context local context containing references to relevant entities to be used when creating
     *                the provider
     * @return the created points of interest provider.
     */
    RoutePointsOfInterestProvider createProviderFor(ClassfulSimRoute route, RouteClass<? extends T> routeClass,
                                                    T configuration, SimTrain train, Lookup context);
}
