/*
 * Base for simulated stop signals, whose aspect follows the next signal along the currently active
 * outgoing route. The constructor builds SimRoute entities for outgoing and incoming routes but
 * listens only to outgoing-route state changes. Subclasses choose the active route through
 * setActiveRoute, which moves the aspect subscription to that route's next signal so aspectChanged
 * can recompute this aspect. Incoming routes serve trains asking for information without holding
 * the outgoing route, and a single slot records the train stopped at the signal.
 */
package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.google.common.base.Verify;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.regulations.signalling.RouteEntryAspectType;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.regulations.signalling.SignalType;
import com.cyrilia.trilogy.regulations.signalling.SignallingSignal;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.simulation.state.SimulationSignalReference;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Signals that are supposed to protect by stopping.
 * The aspect follows the aspect of the next signal along the active outgoing route.
 */
public abstract class SimStopSignal extends SimSignal implements SimRoute.SimRouteStateListener, SimSignalAspectListener {

    private static final Logger logger = LoggerFactory.getLogger(SimStopSignal.class);

    protected final StopSignal microSignal;

    protected final SimInterlocking interlocking;
    protected final Set<SimRoute> outgoingRoutes;
    protected final Set<SimRoute> incomingRoutes;
    protected final MacroStation station;
    /**
     * Route whose next signal this signal listens to; null means no subscription is held.
     */
    private SimRoute currentActiveRoute;
    /**
     * Holds one train at most; set by trainStopped and cleared by trainCrossed whichever train
     * crosses.
     */
    private SimTrain trainStoppedAtSignal;

    protected SimStopSignal(StopSignal microSignal, SimInterlocking interlocking, SimEntityFactory factory,
                            Scheduler scheduler, SimEventsSink eventsSink) {
        super(microSignal, factory, scheduler, eventsSink);
        this.microSignal = microSignal;
        station = microSignal.getMacroStation();
        this.interlocking = interlocking;

        outgoingRoutes = new LinkedHashSet<>();
        for (MicroRoute outgoingMicroRoute : microSignal.findOutgoingMicroRoutes()) {
            SimRoute simRoute = factory.createEntityFor(outgoingMicroRoute, SimRoute.class);
            outgoingRoutes.add(simRoute);
            // Only outgoing routes get this signal as a state listener; the incoming set is read
            // on demand and never observed.
            simRoute.addStateListener(this);
        }

        incomingRoutes = new LinkedHashSet<>();
        for (MicroRoute incomingMicroRoute : microSignal.findIncomingMicroRoutes()) {
            SimRoute simRoute = factory.createEntityFor(incomingMicroRoute, SimRoute.class);
            incomingRoutes.add(simRoute);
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

    protected SimRoute getActiveRoute() {
        return currentActiveRoute;
    }

    protected void setActiveRoute(SimRoute route) {
        // The identity check avoids removing and re-adding the same listener when the route is
        // unchanged.
        if (currentActiveRoute == route)
            return;
        if (currentActiveRoute != null) {
            // Unsubscribes from the old next signal before switching, so at most one next signal
            // feeds aspectChanged.
            currentActiveRoute.getNextSignal(this).removeSimSignalAspectListener(this);
        }
        currentActiveRoute = route;
        if (currentActiveRoute != null) {
            currentActiveRoute.getNextSignal(this).addSimSignalAspectListener(this);
        }
    }

    @Override
    public boolean hasDistantInfo() {
        // The model flag decides first; otherwise the answer depends on the route last passed to
        // setAspect.
        if (microSignal.hasDistantInfo())
            return true;
        // Heuristic to check if the outgoing route is of a radio block signalling system: in that case,
        // coherently with RBC, we return true. However, this heuristic can fail if multiple systems coexist
        // and the one actually used (possibly via overwriting) it is not radioblock.
        SimRoute outgoingReservedRoute = getOutgoingReservedRoute();
        // No outgoing route yet, as right after initialize, means no distant information.
        if (outgoingReservedRoute == null)
            return false;
        return outgoingReservedRoute.getSignallingSystem().isRadioBlock();
    }

    @Override
    public void aspectChanged(SimSignal nextSignal, double time, SimRoute nextSignalOutgoingRoute,
                              SignalAspect nextSignalOldAspect, SignalAspect nextSignalNewAspect) {
        // A change arriving while no route is active is only logged, and the current aspect is
        // kept.
        if (currentActiveRoute != null) {
            SignalAspect signalAspect = currentActiveRoute.calculateSignalAspect(microSignal, nextSignalNewAspect);
            setAspect(signalAspect, currentActiveRoute, time);
        } else {
            logger.debug("{}: {} Next signal aspect changed but no reserved route.", time, this);
        }
    }

    @Override
    protected SignalIndication getUnknownInformation(SimTrain simTrain) {
        SignallingSignal signallingSignal = getSignallingSignal();
        // Incoming routes are scanned in insertion order; the first one reserved to this train
        // decides the signalling system used for the stop indication.
        for (SimRoute incomingRoute : incomingRoutes) {
            if (incomingRoute.isReservedTo(simTrain)) {
                SignallingSystem signallingSystem = incomingRoute.getSignallingSystem();
                // We assume here stop is actually the most restrictive aspect, which could not be
                // true for some signalling systems
                SignalAspect stopAspect = signallingSystem.getSequenceForStop(signallingSignal).getFirstAspect();
                // Checks that the stop aspect belongs to the system the indication is calculated
                // with; a mismatch throws Guava's VerifyException.
                Verify.verify(stopAspect.getSignallingSystem() == incomingRoute.getSignallingSystem(),
                        "Stop aspect does not belong to the incoming route signalling system.");
                // Use the signalling system of the incomign route signal
                return incomingRoute.calculateSignalIndication(stopAspect, simTrain);
            }
        }

        // No incoming route is reserved to the train. Assume STOP aspect, using the signalling system
        // of the subject signal, not necessarily the signalling system of the incoming route.
        SignallingSystem signallingSystem = signallingSignal.getSignallingSystem();
        // We assume here stop is actually the most restrictive aspect, which could not be
        // true for some signalling systems.
        SignalAspect stopAspect = signallingSystem.getSequenceForStop(signallingSignal).getFirstAspect();
        Verify.verify(stopAspect.getSignallingSystem() == signallingSystem,
                "Stop aspect does not belong to the incoming route signalling system.");
        // Without a matching route the indication comes straight from the signal's own system with
        // the train's speed type, passing null as the final argument.
        return signallingSystem.getSignalIndication(stopAspect, simTrain.getSpeedType(), simTrain, null);
    }

    public Iterable<SimRoute> getOutgoingRoutes() {
        return outgoingRoutes;
    }

    @Override
    public Iterable<SimRoute> getIncomingOrPassingRoutes() {
        return incomingRoutes;
    }


    /**
     * Default answer is never to hold the signal closed; both methods are open for subclasses to
     * override.
     */
    public boolean keepClosed(SimTrain train) {
        return false;
    }

    public boolean keepClosedForInterlockingRules(SimTrain train) {
        return false;
    }

    @Override
    public boolean matches(Object obj) {
        return microSignal.equals(obj);
    }

    public SimInterlocking getInterlocking() {
        return interlocking;
    }

    public int getLookaheadRoutes() {
        return microSignal.getLookaheadRoutes();
    }

    @Override
    protected SimulationSignalReference createReference() {
        return new SimulationSignalReference(microSignal);
    }

    @Override
    public String toString() {
        return microSignal.toString();
    }

    public Optional<MacroStationTrack> findMacroStationTrack() {
        return microSignal.findMacroStationTrack();
    }

    @Override
    public SignalType getSignalType() {
        return microSignal.getType();
    }

    @Override
    public SignalFunction getSignalFunction() {
        return microSignal.getFunction();
    }

    public final boolean isExitSignal() {
        return microSignal.isExitSignal();
    }

    public final boolean isHomeSignal() {
        return microSignal.isHomeSignal();
    }

    public boolean isBlockSignal() {
        return microSignal.isBlockSignal();
    }

    public boolean isInnerSignal() {
        return microSignal.isInnerSignal();
    }


    public SignalAspect getStopAspect() {
        // Stop aspect of the main signalling system for a STOP route entry, with the other
        // arguments null.
        return microSignal.getMainSignallingSystem().getSignalAspect(microSignal, null, RouteEntryAspectType.STOP, null);
    }

    public MacroStation getStation() {
        return station;
    }

    public String getStationCode() {
        // Returns null when the model signal gave no station at construction.
        return station == null ? null : station.getCode();
    }

    protected void onOutgoingRouteReserved(SimRoute outgoingRoute, double time, SimTrain train) {
        // Each station along the route gets a THROUGH_ROUTE_RESERVED event carrying the same time
        // and train.
        for (SimStation stationAlongTheRoute : outgoingRoute.getStations()) {
            stationAlongTheRoute.onStationEvent(time, train, SimStation.EventType.THROUGH_ROUTE_RESERVED);
        }
    }

    public void trainStopped(double time, SimTrain simTrain) {
        trainStoppedAtSignal = simTrain;
    }

    public void trainCrossed(double time, SimTrain simTrain) {
        trainStoppedAtSignal = null;
    }

    public SimTrain getTrainStoppedAtSignal() {
        return trainStoppedAtSignal;
    }

    public boolean isStoppedAtSignal(SimTrain simTrain) {
        // Compares by identity against the single recorded train.
        return simTrain == trainStoppedAtSignal;
    }
}
