/*
 * Route class named "standard" that is offered under every signalling system and is enabled by
 * default. Its configuration type is EmptyRouteClassConfiguration. The shared instance comes from
 * the default Lookup instead of being constructed here.
 */
package com.cyrilia.trilogy.micro.model.routeclass;

import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;

import org.openide.util.Lookup;

public class StandardRouteClass implements RouteClass<EmptyRouteClassConfiguration> {

    public static final String NAME = "standard";
    
    public static StandardRouteClass getInstance() {
        // Lookup.lookup returns null when no instance of this class is registered.
        return Lookup.getDefault().lookup(StandardRouteClass.class);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return "Standard";
    }

    @Override
    public boolean isAvailableForSignallingSystem(SignallingSystem signallingSystem) {
        return true;
    }
    
    @Override
    public boolean isEnabledByDefault() {
        return true;
    }

    @Override
    public Class<EmptyRouteClassConfiguration> getConfigurationClass() {
        return EmptyRouteClassConfiguration.class;
    }
}
