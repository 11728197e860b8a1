/*
 * Configuration with no settings of its own, for route classes that need none; it always reports
 * itself as the default configuration.
 */
package com.cyrilia.trilogy.micro.model.routeclass;

import com.cyrilia.trilogy.micro.model.MicroRoute;

public class EmptyRouteClassConfiguration extends RouteClassConfiguration {

    public EmptyRouteClassConfiguration(final String routeClassName, final MicroRoute owner) {
        super(routeClassName, owner);
    }

    @Override
    public boolean isDefaultConfiguration() {
        return true;
    }
}
