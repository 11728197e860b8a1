/*
 * Defines the entry-in-occupied-block route class, offered for station routes in any signalling
 * system that supports entry in an occupied block. getSignallingRoute wraps a route in a
 * decorator. That decorator reads the proceed sequence and speed from the route's
 * EntryInOccupiedBlockRouteClassConfiguration on every call and allows only the stop and
 * entry-in-occupied-block aspects.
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
import com.cyrilia.trilogy.regulations.signalling.SignallingSystemWithEntryInOccupiedBlock;

import org.openide.util.Lookup;

public class EntryInOccupiedBlockRouteClass
        implements RouteClass<EntryInOccupiedBlockRouteClassConfiguration> {

    public static final String NAME = "entryInOccupiedBlock";

    /**
     * Resolved through the default Lookup on each call; CallOnRouteClass.supersede compares
     * against this result.
     */
    public static EntryInOccupiedBlockRouteClass getInstance() {
        return Lookup.getDefault().lookup(EntryInOccupiedBlockRouteClass.class);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDisplayName() {
        return Bundle.EntryInOccupiedBlockRouteClass_DN();
    }

    @Override
    public boolean isAvailableForSignallingSystem(final SignallingSystem signallingSystem) {
        // Needs only this one capability, unlike the call-on class, which also requires approach
        // control.
        return signallingSystem instanceof SignallingSystemWithEntryInOccupiedBlock;
    }

    @Override
    public boolean isAvailableForSignallingRoute(final SignallingRoute signallingRoute) {
        return signallingRoute.isStationRoute();
    }

    @Override
    public Class<EntryInOccupiedBlockRouteClassConfiguration> getConfigurationClass() {
        return EntryInOccupiedBlockRouteClassConfiguration.class;
    }

    @Override
    public SignallingRoute getSignallingRoute(final MicroRoute route) {
        return new SignallingRouteDecorator(route) {

            @Override
            public SignalAspectSequence getEntryInOccupiedBlockAspectSequence() {
                // Reads the configuration each time rather than caching it, so edits take effect
                // on the next call.
                return route.getRouteClassesConfiguration().getConfiguration(EntryInOccupiedBlockRouteClass.this).getProceedAspectSequence();
            }

            @Override
            public Double getProceedAspectSequenceSpeed() {
                return route.getRouteClassesConfiguration().getConfiguration(EntryInOccupiedBlockRouteClass.this).getProceedAspectSequenceSpeed();
            }

            @Override
            public ApproachZone getApproachZone() {
                // No approach zone or ATP approach zone is provided for this class; both getters
                // return null.
                return null;
            }

            @Override
            public AtpApproachZone getAtpApproachZone() {
                return null;
            }

            @Override
            public boolean isAspectTypeSupported(RouteEntryAspectType aspectType) {
                // Only STOP and ENTRY_IN_OCCUPIED_BLOCK are allowed; PROCEED and DELAYED, which
                // the call-on class accepts, are refused.
                return aspectType == RouteEntryAspectType.STOP
                       || aspectType == RouteEntryAspectType.ENTRY_IN_OCCUPIED_BLOCK;
            }
        };
    }
}
