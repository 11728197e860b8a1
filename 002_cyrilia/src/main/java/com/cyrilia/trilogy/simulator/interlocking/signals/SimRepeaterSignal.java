/*
 * Simulates a repeater signal whose aspect is derived, by the reserved route's rules, from the
 * aspect of the next signal along a route passing it. The constructor keeps the passing routes of
 * supported signalling systems and listens to their state changes. A route entering RESERVED is
 * remembered; when that route becomes LOCKED the aspect is computed from its next signal, and this
 * object then subscribes to that signal so later changes come back through aspectChanged. Before
 * any lock, the default aspect comes from the first passing route.
 */
package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.signals.MovementAuthoritySignal;
import com.cyrilia.trilogy.micro.model.items.signals.RepeaterSignal;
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

import java.util.LinkedHashSet;
import java.util.Set;

public class SimRepeaterSignal extends SimSignal implements SimRoute.SimRouteStateListener, SimSignalAspectListener {

    private final MovementAuthoritySignal microSignal;
    /**
     * Kept in discovery order, which matters because getDefaultAspect uses only the first entry.
     */
    protected final Set<SimRoute> passingRoutes;
    /**
     * Route last seen entering RESERVED, null until one does; its next signal is the one this
     * repeater follows once the route locks.
     */
    private SimRoute currentReservedRoute;

    public SimRepeaterSignal(RepeaterSignal microSignal, SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink) {
        super(microSignal, factory, scheduler, eventsSink);
        this.microSignal = microSignal;

        passingRoutes = new LinkedHashSet<>();
        for (MicroRoute passingMicroRoute : microSignal.getVertex().findPassingRoutes()) {
            // Routes of unsupported signalling systems are skipped, so they neither feed the
            // default aspect nor trigger state callbacks.
            if (microSignal.isSignallingSystemSupported(passingMicroRoute.getSignallingSystem())) {
                SimRoute simRoute = factory.createEntityFor(passingMicroRoute, SimRoute.class);
                passingRoutes.add(simRoute);
                simRoute.addStateListener(this);
                // A route already reserved at construction is adopted, so its later RESERVED to
                // LOCKED transition passes the check in stateChanged.
                if (simRoute.getState() == SimRoute.State.RESERVED)
                    currentReservedRoute = simRoute;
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
        return true;
    }

    @Override
    protected SignalAspect getDefaultAspect() {
        // Returns on the first iteration: the aspect comes from the first passing route and its
        // next signal's current aspect. With no passing routes the loop body never runs and the
        // exception below is thrown.
        for (SimRoute passingRoute : passingRoutes) {
            SimSignal nextSignal = passingRoute.getNextSignal(this);
            return passingRoute.calculateSignalAspect(microSignal, nextSignal.getAspect());
        }
        throw new IllegalStateException("No route passing through this distant signal: " + this);
    }

    @Override
    public void stateChanged(SimRoute passingRoute, double time, SimRoute.State oldState, SimRoute.State newState, SimTrain train) {
        // Only the RESERVED to LOCKED transition sets the aspect; transitions into RESERVED only
        // swap the remembered route, and all others are ignored.
        if (oldState == SimRoute.State.RESERVED && newState == SimRoute.State.LOCKED) {
            // Fails with IllegalStateException if the locking route is not the one last reserved.
            Preconditions.checkState(passingRoute == currentReservedRoute);
            SimSignal nextSignal = currentReservedRoute.getNextSignal(this);
            SignalAspect nextSignalAspect = nextSignal.getAspect();
            SignalAspect thisSignalAspect = currentReservedRoute.calculateSignalAspect(microSignal, nextSignalAspect);
            setAspect(thisSignalAspect, passingRoute, time);
            // From here on every aspect change of the next signal recomputes this signal's aspect
            // through aspectChanged.
            nextSignal.addSimSignalAspectListener(this);
        } else if (newState == SimRoute.State.RESERVED) {
            // Dropping the subscription on the previous route's next signal keeps this repeater
            // from following two signals at once.
            if (currentReservedRoute != null) {
                currentReservedRoute.getNextSignal(this).removeSimSignalAspectListener(this);
                currentReservedRoute = null;
            }
            currentReservedRoute = passingRoute;
        }
    }

    @Override
    public void aspectChanged(SimSignal nextsignal, double time, SimRoute nextSignalOutgoingRoute,
                              SignalAspect oldASpect, SignalAspect newAspect) {
        // The listener is only registered once currentReservedRoute is set. The recompute applies
        // that route's rules to the next signal's new aspect, and setAspect notifies only if the
        // result or route differs.
        SignalAspect signalAspect = currentReservedRoute.calculateSignalAspect(microSignal, newAspect);
        setAspect(signalAspect, currentReservedRoute, time);
    }

    @Override
    public boolean matches(Object obj) {
        return microSignal.equals(obj);
    }

    @Override
    public Iterable<SimRoute> getIncomingOrPassingRoutes() {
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
        // Fixed as REPEATER whatever the model signal reports, unlike getSignalType, which reads
        // the model.
        return SignalFunction.REPEATER;
    }
}
