/*
 * Defines the call-on route class, registered under the name callon. It is offered only for
 * station routes, in signalling systems that support both entry in an occupied block and approach
 * control. When chosen, it supersedes the entry-in-occupied-block class. getSignallingRoute wraps
 * a route in a decorator whose getters read the route's CallOnRouteClassConfiguration on every
 * call, so later edits to that configuration show through without rebuilding the decorator.
 */
package com.cyrilia.trilogy.micro.model.routeclass;

import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.regulations.signalling.ApproachZone;
import com.cyrilia.trilogy.regulations.signalling.AtpApproachZone;
import com.cyrilia.trilogy.regulations.signalling.RouteEntryAspectType;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingRouteDecorator;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystemWithApproachControl;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystemWithEntryInOccupiedBlock;

import org.openide.util.Lookup;

public class CallOnRouteClass implements RouteClass<CallOnRouteClassConfiguration> {

    public static final String NAME = "callon";

    /**
     * Returns the instance registered in the default Lookup, or null if none is registered.
     */
    public static CallOnRouteClass getInstance() {
        return Lookup.getDefault().lookup(CallOnRouteClass.class);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return "Call-on";
    }

    @Override
    public boolean isAvailableForSignallingSystem(final SignallingSystem signallingSystem) {
        // Both interfaces are required because the configuration casts the owner's system to each
        // of them when listing approach and proceed sequences.
        return signallingSystem instanceof SignallingSystemWithEntryInOccupiedBlock
               && signallingSystem instanceof SignallingSystemWithApproachControl;
    }

    @Override
    public boolean isAvailableForSignallingRoute(final SignallingRoute signallingRoute) {
        return signallingRoute.isStationRoute();
    }

    @Override
    public boolean supersede(final RouteClass other) {
        // Compares against the registered entry-in-occupied-block instance, so no other class,
        // including another call-on, is superseded.
        return EntryInOccupiedBlockRouteClass.getInstance().equals(other);
    }

    @Override
    public Class<CallOnRouteClassConfiguration> getConfigurationClass() {
        return CallOnRouteClassConfiguration.class;
    }

    @Override
    public SignallingRoute getSignallingRoute(final MicroRoute route) {
        return new SignallingRouteDecorator(route) {

            @Override
            public SignalAspectSequence getEntryInOccupiedBlockAspectSequence() {
                // The call-on proceed sequence is exposed through the entry-in-occupied-block
                // getter, so consumers of that aspect pick up this class's setting.
                return route.getRouteClassesConfiguration().getConfiguration(CallOnRouteClass.this).getProceedAspectSequence();
            }

            @Override
            public SignalAspectSequence getApproachAspectSequence() {
                return route.getRouteClassesConfiguration().getConfiguration(CallOnRouteClass.this).getApproachAspectSequence();
            }

            @Override
            public Double getProceedAspectSequenceSpeed() {
                return route.getRouteClassesConfiguration().getConfiguration(CallOnRouteClass.this).getProceedAspectSequenceSpeed();
            }

            @Override
            public ApproachZone getApproachZone() {
                // No approach zone or ATP approach zone is provided for call-on routes; both
                // getters return null.
                return null;
            }

            @Override
            public AtpApproachZone getAtpApproachZone() {
                return null;
            }

            @Override
            public boolean isAspectTypeSupported(final RouteEntryAspectType aspectType) {
                // Adds PROCEED and DELAYED to the two types the entry-in-occupied-block class
                // allows, matching the delay settings inherited from
                // AbstractDelayedRouteClassConfiguration.
                return aspectType == RouteEntryAspectType.STOP
                       || aspectType == RouteEntryAspectType.PROCEED
                       || aspectType == RouteEntryAspectType.ENTRY_IN_OCCUPIED_BLOCK
                       || aspectType == RouteEntryAspectType.DELAYED;
            }
        };
    }
}
