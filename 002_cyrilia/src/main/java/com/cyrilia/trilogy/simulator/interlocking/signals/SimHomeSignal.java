package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.HaltPositionsSource;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.SimTrainHaltPosition;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournal;

/**
 * Implements the logic and machine states of a home signal, a derivation of a stop signal
 */
public class SimHomeSignal extends SimControlledSignal {

    public SimHomeSignal(final StopSignal microSignal, final SimInterlocking interlocking,
                         final SimEntityFactory factory, final Scheduler scheduler, final SimEventsSink eventsSink) {
        super(microSignal, interlocking, factory, scheduler, eventsSink);
        Preconditions.checkArgument(microSignal.getFunction() == SignalFunction.HOME, "Not a home signal");
    }

    /**
     * Returns true if the signal stays closed for the train's stop at this station,
     * i.e. the train's halt position matches this signal and the signal is available for its stop time.
     */
    @Override
    public boolean keepClosed(final SimTrain train) {
        Preconditions.checkArgument(train != null, "train cannot be null");

        // When the rule is off the signal never stays closed for a station stop.
        if (!microSignal.isKeepClosedForStationStop()) {
            /*
               The signal does not use the keep closed for station stop rule
             */
            return false;
        }

        final SimTrainJournal trainJournal = train.lookup(SimTrainJournal.class);
        if (station != null && trainJournal.willStopAt(station)) {
            /*
               The train is going to stop at the signal's station: look for its halt position at this signal
             */
            final MacroTrainActualPathEntry pathEntry = trainJournal.getPendingEntryAt(station);
            // Checked before the halt position search, so a matching halt position at a
            // destination or turnback is never considered.
            if (pathEntry.isDestination() || pathEntry.isTurnback()) {
                // Destinations and turnbacks never keep the signal closed
                return false;
            }

            final HaltPositionsSource haltPositionsSource = train.lookup(HaltPositionsSource.class);

            for (final SimTrainHaltPosition haltPosition : haltPositionsSource.getHaltPositions()) {
                // The first halt position matching both this signal and the pending entry decides,
                // through the allowed stop time.
                if (haltPosition.matches(this) && haltPosition.matches(pathEntry)) {
                    // The allocated halt position was found
                    return microSignal.isAvailableForStopTime(pathEntry.getStopTimeOrZero());
                }
            }
        }

        // no stop at a halt position of this signal
        return false;
    }

    /**
     * Notifies the station, or the stations along the route when the signal has no station,
     * that a home route has been reserved.
     *
     * @param outgoingRoute the reserved route
     */
    @Override
    protected void onOutgoingRouteReserved(final SimRoute outgoingRoute, final double time, final SimTrain train) {
        super.onOutgoingRouteReserved(outgoingRoute, time, train);

        // With a station, inner home signals raise no event; without one, every station on the
        // reserved route is told instead.
        if (simStation != null) {
            if (!isInnerSignal()) {
                simStation.onStationEvent(time, train, SimStation.EventType.HOME_ROUTE_RESERVED);
            }
        } else {
            for (final SimStation stationAlongTheRoute : outgoingRoute.getStations()) {
                stationAlongTheRoute.onStationEvent(time, train, SimStation.EventType.HOME_ROUTE_RESERVED);
            }
        }
    }
}
