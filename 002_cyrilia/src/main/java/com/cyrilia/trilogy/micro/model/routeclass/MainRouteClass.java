/*
 * Defines the main route class. It is offered only for signalling systems that are
 * UKSignallingSystem instances, is enabled by default, and keeps its per-route settings in
 * MainRouteClassConfiguration. Its signalling route wraps a micro route so that the approach
 * aspect sequence comes from the route's main class configuration, and the delayed entry aspect is
 * added when that configuration is triggered. It takes precedence over the standard route class.
 */
package com.cyrilia.trilogy.micro.model.routeclass;

import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.regulations.signalling.RouteEntryAspectType;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingRouteDecorator;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.signalling.systems.UKSignallingSystem;

import org.openide.util.Lookup;

public class MainRouteClass implements RouteClass<MainRouteClassConfiguration> {

    public static final String NAME = "main";

    public static MainRouteClass getInstance() {
        // Returns the instance registered in the default lookup, or null if none is registered.
        return Lookup.getDefault().lookup(MainRouteClass.class);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return "Main";
    }

    @Override
    public boolean supersede(RouteClass other) {
        // True only for the standard route class instance; every other class gives false.
        return StandardRouteClass.getInstance().equals(other);
    }

    @Override
    public boolean isAvailableForSignallingSystem(SignallingSystem signallingSystem) {
        return (signallingSystem instanceof UKSignallingSystem);
    }

    @Override
    public boolean isEnabledByDefault() {
        return true;
    }

    @Override
    public Class<MainRouteClassConfiguration> getConfigurationClass() {
        return MainRouteClassConfiguration.class;
    }

    @Override
    public SignallingRoute getSignallingRoute(MicroRoute route) {
        return new SignallingRouteDecorator(route) {
            @Override
            public SignalAspectSequence getApproachAspectSequence() {
                // Looked up on each call, so edits to the route's configuration take effect at
                // once; getConfiguration creates and stores a configuration if the route has none
                // for this class.
                return route.getRouteClassesConfiguration().getConfiguration(MainRouteClass.this).getApproachAspectSequence();
            }

            @Override
            public boolean isAspectTypeSupported(RouteEntryAspectType aspectType) {
                // Adds DELAYED on top of what the wrapped route supports. For example, with an
                // untriggered main configuration, DELAYED is supported only if the wrapped route
                // already supports it.
                return super.isAspectTypeSupported(aspectType)
                        || 
                       ((route.getRouteClassesConfiguration().getConfiguration(MainRouteClass.this).isTriggered())   // the route class is triggered
                                && aspectType == RouteEntryAspectType.DELAYED);                                      // the requested aspect type is delayed, allowed only for triggered route classes

            }

        };
    }
}
