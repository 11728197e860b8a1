/*
 * Route class named "warner", offered only when the signalling system is the UK one. For a micro
 * route it returns a decorating signalling route with two overrides. The approach aspect sequence
 * comes from the route's own warner configuration. The only entry aspects it accepts are stop,
 * proceed and delayed.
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

public class WarnerRouteClass implements RouteClass<WarnerRouteClassConfiguration> {

    public static final String NAME = "warner";

    public static WarnerRouteClass getInstance() {
        return Lookup.getDefault().lookup(WarnerRouteClass.class);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return "Warner";
    }

    @Override
    public boolean isAvailableForSignallingSystem(SignallingSystem signallingSystem) {
        return signallingSystem instanceof UKSignallingSystem;
    }

    @Override
    public Class<WarnerRouteClassConfiguration> getConfigurationClass() {
        return WarnerRouteClassConfiguration.class;
    }

    @Override
    public SignallingRoute getSignallingRoute(MicroRoute route) {
        // The anonymous decorator reads the configuration on every call, so changes made to the
        // route's warner configuration after this method returns are still reflected.
        return new SignallingRouteDecorator(route) {
            @Override
            public SignalAspectSequence getApproachAspectSequence() {
                // The configuration is keyed on the enclosing instance, WarnerRouteClass.this, and
                // getApproachAspectSequence is called on what that lookup returns.
                return route
                        .getRouteClassesConfiguration()
                        .getConfiguration(WarnerRouteClass.this)
                        .getApproachAspectSequence();
            }

            @Override
            public boolean isAspectTypeSupported(RouteEntryAspectType aspectType) {
                // Any other entry aspect type is reported as unsupported for this route class.
                return aspectType == RouteEntryAspectType.STOP
                        || aspectType == RouteEntryAspectType.PROCEED
                        || aspectType == RouteEntryAspectType.DELAYED;
            }
        };
    }
}
