/*
 * Models an end-of-track stop signal that has no routes at all. Its default aspect is the stop
 * aspect of its main signalling system, and every train gets a stop indication whatever the time.
 * Its route lists are empty, and route state changes are ignored.
 */
package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.cyrilia.trilogy.micro.model.items.signals.EndOfTrackSignal;
import com.cyrilia.trilogy.regulations.signalling.RouteEntryAspectType;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.regulations.signalling.StandardSignallingSignals;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collections;

/**
 * An end of track stop signal. It has no incoming or outgoing routes and always
 * indicates stop.
 *
 * @see SimStopSignal
 */
public class SimEndOfTrackSignal extends SimStopSignal {

    public SimEndOfTrackSignal(final EndOfTrackSignal microSignal, final SimInterlocking interlocking,
                               final SimEntityFactory factory, final Scheduler scheduler, final SimEventsSink eventsSink) {
        // Interlocking wiring is inherited unchanged from SimStopSignal.
        super(microSignal, interlocking, factory, scheduler, eventsSink);
    }

    @Override
    protected SignalAspect getDefaultAspect() {
        // Asks the main signalling system for the STOP route-entry aspect of the two-aspect exit
        // kind; no route or next aspect is supplied.
        return microSignal.getMainSignallingSystem().getSignalAspect(
                StandardSignallingSignals.EXIT_2_ASPECTS, null, RouteEntryAspectType.STOP, null);
    }

    @Override
    public Iterable<SimRoute> getOutgoingRoutes() {
        // An empty set rather than null, so callers looping over outgoing routes simply do
        // nothing.
        return Collections.emptySet();
    }

    @Override
    public Iterable<SimRoute> getIncomingOrPassingRoutes() {
        return Collections.emptySet();
    }

    @Override
    public SignalIndication getInformation(final SimTrain simTrain, final double time) {
        // The same stop indication for every train and time; no route or aspect is consulted.
        return SignalIndication.stop();
    }

    @Override
    public void stateChanged(final SimRoute self, final double time, final SimRoute.State oldState, final SimRoute.State newState, final SimTrain train) {
        // no routes to react to
    }
}
