/*
 * Models a distant signal that never controls routes itself but derives its aspect from routes
 * passing through it and from the next signal on them. At construction it collects the passing
 * routes its signalling system supports, listens to their state, and records any route that is
 * already reserved. When the recorded reserved route becomes locked, it computes its aspect from
 * that route and the next signal's aspect, then subscribes to the next signal. From then on, each
 * change of the next signal's aspect is recomputed through aspectChanged. A newer reservation
 * replaces the recorded route and drops that subscription.
 */
package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.signals.MovementAuthoritySignal;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.regulations.signalling.SignalType;
import com.cyrilia.trilogy.regulations.signalling.SignallingSignal;
import com.cyrilia.trilogy.simulation.state.SimulationSignalReference;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A simulation distant signal
 */
public class SimDistantSignal extends SimSignal implements SimRoute.SimRouteStateListener, SimSignalAspectListener {

    /**
     * Backing micro-model signal; name, type, function, identity and the reference object all
     * delegate to it.
     */
    private final MovementAuthoritySignal microSignal;
    /**
     * Routes passing through this signal whose signalling system it supports.
     */
    protected final Set<SimRoute> passingRoutes;
    /**
     * The route last seen entering RESERVED; stays null until some passing route is reserved, and
     * after that it is only ever replaced by another route.
     */
    private SimRoute currentReservedRoute;

    public SimDistantSignal(final MovementAuthoritySignal microSignal, final SimEntityFactory factory,
                            final Scheduler scheduler, final SimEventsSink eventsSink) {
        // The superclass is built first, so passingRoutes is not yet initialised while the super
        // constructor runs.
        super(microSignal, factory, scheduler, eventsSink);

        this.microSignal = microSignal;
        passingRoutes = new LinkedHashSet<SimRoute>();

        // Route entities come from the shared factory, so this signal listens to the same SimRoute
        // instances that other entities update.
        for (final MicroRoute passingMicroRoute : microSignal.getVertex().findPassingRoutes()) {
            // Routes using a signalling system this signal does not support are neither stored nor
            // listened to.
            if (microSignal.isSignallingSystemSupported(passingMicroRoute.getSignallingSystem())) {
                final SimRoute simRoute = factory.createEntityFor(passingMicroRoute, SimRoute.class);
                passingRoutes.add(simRoute);
                simRoute.addStateListener(this);
                // A route already reserved at build time is recorded so that its later RESERVED to
                // LOCKED transition passes the check in stateChanged.
                if (simRoute.getState() == SimRoute.State.RESERVED) {
                    currentReservedRoute = simRoute;
                }
            }
        }
    }

    @Override
    public SignallingSignal getSignallingSignal() {
        return microSignal;
    }

    @Override
    public String getName() {
        return microSignal.getName();
    }

    @Override
    public boolean hasDistantInfo() {
        // A distant signal always carries distant information, whatever its current aspect.
        return true;
    }

    @Override
    protected SignalAspect getDefaultAspect() {

        /*
           If there is at least one route passing through then take its aspect
         */
        final Iterator<SimRoute> iterator = passingRoutes.iterator();
        // Only the first route in discovery order is used, because the LinkedHashSet keeps
        // insertion order. With no supported passing route the default aspect cannot be derived
        // and construction of the aspect fails.
        if (iterator.hasNext()) {
            final SimRoute passingRoute = iterator.next();

            final SimSignal nextSignal = passingRoute.getNextSignal(this);
            // The aspect is derived from the next signal's current aspect as seen through this
            // route, not from any reservation state.
            return passingRoute.calculateSignalAspect(microSignal, nextSignal.getAspect());
        } else {
            throw new IllegalStateException("No route passing through this distant signal: " + this);
        }
    }

    @Override
    public void stateChanged(final SimRoute passingRoute, final double time,
                             final SimRoute.State oldState, final SimRoute.State newState, final SimTrain train) {
        // Locking must follow a reservation of the same route; if another route locks, checkState
        // throws IllegalStateException.
        if (oldState == SimRoute.State.RESERVED && newState == SimRoute.State.LOCKED) {
            /*
               Only the route known as reserved may become locked. Take the aspect from that route
               and follow the aspect changes of its next signal.
             */
            Preconditions.checkState(passingRoute == currentReservedRoute);

            final SimSignal nextSignal = currentReservedRoute.getNextSignal(this);
            final SignalAspect nextSignalAspect = nextSignal.getAspect();
            final SignalAspect thisSignalAspect = currentReservedRoute.calculateSignalAspect(microSignal, nextSignalAspect);

            // The route is passed along with the aspect and time, so the aspect change is
            // attributed to the locked route.
            setAspect(thisSignalAspect, passingRoute, time);

            // The subscription is made only after the initial aspect is set, so later aspects
            // reach this signal through aspectChanged.
            nextSignal.addSimSignalAspectListener(this);

        } else if (newState == SimRoute.State.RESERVED) {
            // A new reservation replaces the previous one, and this signal stops listening to the
            // next signal of the old route.
            if (currentReservedRoute != null) {
                /*
                   Stop following the next signal of the previously reserved route
                 */
                final SimSignal nextSignal = currentReservedRoute.getNextSignal(this);
                nextSignal.removeSimSignalAspectListener(this);
                // This null is overwritten right below; the old route is only needed up to this
                // point to find its next signal.
                currentReservedRoute = null;
            }

            /*
               Finally remember the new route for future use.
             */
            currentReservedRoute = passingRoute;
        }
    }

    @Override
    public void aspectChanged(final SimSignal nextsignal, final double time, final SimRoute nextSignalOutgoingRoute,
                              final SignalAspect oldASpect, final SignalAspect newAspect) {

        /*
           The next signal's aspect changed: recalculate this signal's aspect from the current reserved route
         */
        final SignalAspect signalAspect = currentReservedRoute.calculateSignalAspect(microSignal, newAspect);
        // The new aspect is computed for whichever route is recorded as reserved when the event
        // arrives.
        setAspect(signalAspect, currentReservedRoute, time);
    }

    @Override
    public boolean matches(final Object obj) {
        // Matching is equality with the micro signal, so a simulation entity can be found from its
        // model object.
        return microSignal.equals(obj);
    }

    @Override
    public Iterable<SimRoute> getIncomingOrPassingRoutes() {
        // Only supported passing routes are exposed; a distant signal has no incoming routes of
        // its own.
        return passingRoutes;
    }

    @Override
    protected SimulationSignalReference createReference() {
        return new SimulationSignalReference(microSignal);
    }

    @Override
    public String toString() {
        return microSignal.toString();
    }

    @Override
    public SignalType getSignalType() {
        return microSignal.getType();
    }

    @Override
    public SignalFunction getSignalFunction() {
        return microSignal.getFunction();
    }

}
