/*
 * Base for simulator routes that wrap a MicroRoute. It holds the route's state, notifies state and
 * event listeners, and posts a SimRouteStateChangedEvent to the events sink on each state change.
 * Signalling queries such as indication, speeds, approach constraints and stop point are answered
 * from the route's signalling system. When DrivingPolicies are supplied, they are consulted with
 * the train protection system chosen for the train's current trainset capabilities. Subclasses
 * call setInitialState once, then changeState for each transition, using the checkState overloads
 * to guard them, and signals and stations are resolved to simulator entities through the factory
 * on each call.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import static com.google.common.base.Preconditions.checkArgument;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.regulations.braking.BrakingSystem;
import com.cyrilia.trilogy.regulations.capabilities.SuppliedCapabilities;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.regulations.signalling.ApproachConstraint;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.trainprotection.TrainProtectionSystem;
import com.cyrilia.trilogy.simulation.state.SimulationRouteReference;
import com.cyrilia.trilogy.simulator.AbstractReferenceableSimEntity;
import com.cyrilia.trilogy.simulator.ListenerSupport;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.interlocking.events.SimRouteStateChangedEvent;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.HaltPositionsSource;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.SimTrainHaltPosition;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractSimRoute extends AbstractReferenceableSimEntity<SimulationRouteReference> implements SimRoute {
    private static final Logger logger = LoggerFactory.getLogger(AbstractSimRoute.class);

    /**
     * Listeners are called through the proxy from getProxy(), so a single call notifies those
     * registered with addStateListener or addEventListener.
     */
    protected final ListenerSupport<SimRouteStateListener> stateListenerSupport = ListenerSupport.createListenerProxy(SimRouteStateListener.class);
    protected final ListenerSupport<SimRouteEventListener> eventListenerSupport = ListenerSupport.createListenerProxy(SimRouteEventListener.class);

    protected final SimEventsSink eventsSink;
    protected final SimEntityFactory factory;
    protected final Scheduler scheduler;
    protected final DrivingPolicies drivingPolicies;
    protected final MicroRoute route;

    /**
     * Null until setInitialState runs; changeState records whatever value it holds as the old
     * state.
     */
    private State state;

    /**
     * drivingPolicies is the only argument allowed to be null; each signalling method checks it
     * and falls back to the signalling system alone.
     */
    public AbstractSimRoute(MicroRoute route, SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink, DrivingPolicies drivingPolicies) {
        checkArgument(route != null);
        checkArgument(factory != null);
        checkArgument(scheduler != null);
        checkArgument(eventsSink != null);

        this.route = route;
        this.factory = factory;
        this.scheduler = scheduler;
        this.eventsSink = eventsSink;
        this.drivingPolicies = drivingPolicies;
    }

    @Override
    public State getState() {
        return state;
    }

    /**
     * Unlike changeState, this notifies no listeners and posts an event with a null train and a
     * null old state.
     */
    protected final void setInitialState(final double time, final State newState) {
        checkArgument(newState != null);
        this.state = newState;
        eventsSink.post(new SimRouteStateChangedEvent(this, null, time, null, newState));
    }

    protected final void changeState(final double time, final State newState) {
        changeState(time, newState, null);
    }

    /**
     * The new state is stored before listeners run, so getState already returns it inside their
     * callbacks.
     */
    protected final void changeState(final double time, final State newState, final SimTrain train) {
        checkArgument(newState != null);
        final State oldState = this.state;
        this.state = newState;
        stateListenerSupport.getProxy().stateChanged(this, time, oldState, newState, train);

        // Leaving RESERVED, LOCKED or OCCUPIED for FREE or CONFLICT counts as freeing the route
        // and fires routeFreed. For CONFLICT, two events are posted so the sink sees the route
        // pass through FREE: OCCUPIED to CONFLICT becomes OCCUPIED to FREE, carrying the train,
        // then FREE to CONFLICT without one.
        if ((oldState == State.RESERVED || oldState == State.LOCKED || oldState == State.OCCUPIED)
            && (newState == State.FREE || newState == State.CONFLICT)) {
            eventListenerSupport.getProxy().routeFreed(this, time, train);
            if (newState == State.CONFLICT) {
                eventsSink.post(new SimRouteStateChangedEvent(this, train, time, oldState, State.FREE));
                eventsSink.post(new SimRouteStateChangedEvent(this, null, time, State.FREE, newState));
            } else {
                eventsSink.post(new SimRouteStateChangedEvent(this, train, time, oldState, newState));
            }
        } else if (oldState == State.LOCKED && newState == State.OCCUPIED) {
            eventListenerSupport.getProxy().routeOccupied(this, time, train);
            eventsSink.post(new SimRouteStateChangedEvent(this, train, time, oldState, newState));
        } else {
            // Every other transition posts one event, naming the train only when the route is
            // reserved to it and otherwise carrying null.
            eventsSink.post(new SimRouteStateChangedEvent(this, train != null && isReservedTo(train) ? train : null, time, oldState, newState));
        }
    }

    /**
     * Throws IllegalStateException whose message names the route, the expected state and the
     * actual state; the overloads below accept two or three states.
     */
    protected void checkState(final State expectedState) {
        Preconditions.checkState(state == expectedState,
            "Route %s: expected state %s, actual state %s", this, expectedState, state);
    }

    protected void checkState(final State expectedState1, final State expectedState2) {
        Preconditions.checkState(state == expectedState1 || state == expectedState2,
            "Route %s: expected state %s or %s, actual state %s", this, expectedState1, expectedState2, state);
    }

    protected void checkState(final State expectedState1, final State expectedState2, final State expectedState3) {
        Preconditions.checkState(state == expectedState1 || state == expectedState2 || state == expectedState3,
            "Route %s: expected state %s, %s or %s, actual state %s", this, expectedState1, expectedState2, expectedState3, state);
    }

    protected boolean hasState(final State state) {
        return this.state == state;
    }

    /**
     * The wrapped MicroRoute serves as the SignallingRoute passed to every signalling query, and
     * subclasses can override this to supply another.
     */
    protected SignallingRoute getSignallingRoute() {
        return route;
    }

    @Override
    public String getName() {
        return route.getName();
    }

    @Override
    public double getLength() {
        return route.getLength();
    }

    @Override
    public int getReservationDepth() {
        return route.getEffectiveReservationDepth();
    }

    @Override
    public boolean isPassInhibited() {
        return route.isPassInhibited();
    }

    @Override
    public boolean isReserveWithNextRoute() {
        // True when the route either asks to be reserved with the next route or requires one.
        return route.isReserveWithNextRoute() || route.isRequireNextRoute();
    }

    @Override
    public int getSignallingSections() {
        return route.getSignallingSectionsCount();
    }

    @Override
    public double getOverlappingLength(final SimRoute nextRoute) {
        // The next route must start at this route's target signal, compared by reference between
        // the factory results. Apart from that check, nextRoute does not affect the result, which
        // is the route's distance to its release point.
        checkArgument(nextRoute.getStartingSignal() == getTargetSignal(),
            "Cannot calculate overlap length for two non adjacent routes: %s and %s", this, nextRoute);
        return route.getDistanceToReleasePoint();
    }

    @Override
    public String toString() {
        return route.toString();
    }

    @Override
    public boolean matches(Object obj) {
        // Matches only the exact MicroRoute instance this route wraps.
        return route == obj;
    }

    @Override
    public SimStopSignal getTargetSignal() {
        // Resolved through the factory on each call rather than stored in a field.
        return factory.createEntityFor(route.getEndingSignal(), SimStopSignal.class);
    }

    @Override
    public SimStopSignal getStartingSignal() {
        return factory.createEntityFor(route.getStartingSignal(), SimStopSignal.class);
    }

    @Override
    public SignalIndication calculateSignalIndication(SignalAspect signalAspect, SimTrain train) {
        checkArgument(signalAspect != null);
        // The aspect must belong to this route's own signalling system, and a null train is
        // rejected before any lookup.
        checkArgument(signalAspect.getSignallingSystem() == getSignallingSystem());
        checkArgument(train != null);

        final SignallingSystem signallingSystem = route.getSignallingSystem();

        // With driving policies, the indication comes from them using the protection system chosen
        // for the trainset's capabilities; otherwise the signalling system answers directly.
        if (drivingPolicies != null) {
            TrainProtectionSystem trainProtectionSystem = signallingSystem.getTrainProtectionSystem(getSignallingRoute(),
                train.getCurrentTrainset().getCapabilities());
            return drivingPolicies.getSignalIndication(signalAspect, signallingSystem, trainProtectionSystem,
                train.getSpeedType(), train.getMacroTrain(), getSignallingRoute());
        }

        return signallingSystem.getSignalIndication(signalAspect, train.getSpeedType(), train.getMacroTrain(), getSignallingRoute());
    }

    @Override
    public double getSlowSpeedZoneSpeed(final SimTrain train) {
        checkArgument(train != null);
        final SignallingSystem signallingSystem = route.getSignallingSystem();
        return signallingSystem.getSlowSpeedZoneSpeed(train.getSpeedType(), train.getMacroTrain(), getSignallingRoute());
    }

    @Override
    public double getMaxSpeed(final SignalAspect signalAspect, final SimTrain train) {
        checkArgument(train != null);
        final SignallingSystem signallingSystem = route.getSignallingSystem();
        final double maxSpeed = signallingSystem.getMaxSpeed(signalAspect, train.getSpeedType(), train.getMacroTrain(), getSignallingRoute());
        // A max speed of 0 is returned as is. Otherwise, with driving policies, it is capped by
        // the indication's lowest speed constraint: a max of 80 with a constraint of 60 returns
        // 60.
        if (maxSpeed != 0 && drivingPolicies != null) {
            final TrainProtectionSystem trainProtectionSystem = signallingSystem.getTrainProtectionSystem(getSignallingRoute(), train.getCurrentTrainset().getCapabilities());
            final SignalIndication signalIndication = drivingPolicies.getSignalIndication(signalAspect, signallingSystem, trainProtectionSystem, train.getSpeedType(), train.getMacroTrain(), getSignallingRoute());
            final double speedConstraintAtSignal = signalIndication.getLowestSpeedConstraint();
            return Math.min(speedConstraintAtSignal, maxSpeed);
        }
        return maxSpeed;
    }

    @Override
    public double getPlatformStartSpeed(final SimTrain train) {
        checkArgument(train != null);
        final SignallingSystem signallingSystem = route.getSignallingSystem();
        // Same choice as for signal indications: driving policies when present, otherwise the
        // signalling system's own platform start speed.
        if (drivingPolicies != null) {
            final TrainProtectionSystem trainProtectionSystem = signallingSystem.getTrainProtectionSystem(getSignallingRoute(), train.getCurrentTrainset().getCapabilities());
            return drivingPolicies.getPlatformStartSpeed(signallingSystem, trainProtectionSystem,
                train.getSpeedType(), train.getMacroTrain());
        }
        return signallingSystem.getPlatformStartSpeed(train.getSpeedType(), train.getMacroTrain());
    }

    @Override
    public Collection<ApproachConstraint> getApproachConstraints(SimTrain train) {
        checkArgument(train != null);
        SignallingSystem signallingSystem = route.getSignallingSystem();
        SignallingRoute signallingRoute = getSignallingRoute();
        TrainProtectionSystem trainProtectionSystem = signallingSystem.getTrainProtectionSystem(signallingRoute, train.getCurrentTrainset().getCapabilities());
        // drivingPolicies is passed through as is, so it reaches the protection system even when
        // null.
        return trainProtectionSystem.getApproachConstraints(signallingSystem, train.getSpeedType(),
            train.getMacroTrain(), signallingRoute, drivingPolicies);
    }

    @Override
    public double getStopPointDistance(final SimTrain train) {
        checkArgument(train != null);
        final SignallingSystem signallingSystem = route.getSignallingSystem();
        final SignallingRoute signallingRoute = getSignallingRoute();

        // Returns 0 when the route does not allow a stop point distance, before any halt position
        // or policy is looked up.
        if (!signallingRoute.isStopPointDistanceAllowed()) {
            return 0;
        }

        SimStopSignal targetSignal = getTargetSignal();
        // A train with a halt position at the target signal also gets 0.
        for (SimTrainHaltPosition haltPosition : train.lookup(HaltPositionsSource.class).getHaltPositions()) {
            if (haltPosition.matches(targetSignal)) {
                return 0;
            }
        }

        // Precedence order: a distance set on the route, then driving policies, then the
        // signalling system's default.
        if (signallingRoute.isStopPointDistanceSet()) {
            return signallingRoute.getStopPointDistance();
        }
        if (drivingPolicies != null) {
            final TrainProtectionSystem trainProtectionSystem = signallingSystem.getTrainProtectionSystem(signallingRoute, train.getCurrentTrainset().getCapabilities());
            return drivingPolicies.getStopPointDistance(signallingSystem, trainProtectionSystem, train.getSpeedType(), train.getMacroTrain(), signallingRoute);
        }

        return signallingSystem.getStopPointDistance();
    }

    @Override
    public SimSignal getNextSignal(final SimSignal signal) {
        // The route's next signal after the given one is resolved to its simulator entity through
        // the factory.
        return factory.createEntityFor(route.getNextSignal(signal.getSignallingSignal()), SimSignal.class);
    }


    public MicroRoute getMicroRoute() {
        return route;
    }

    @Override
    protected SimulationRouteReference createReference() {
        return new SimulationRouteReference(route);
    }

    @Override
    public SignallingSystem getSignallingSystem() {
        return route.getSignallingSystem();
    }

    @Override
    public BrakingSystem getBrakingSystem(SuppliedCapabilities trainsetCapabilities) {
        return route.getSignallingSystem().getBrakingSystem(route, trainsetCapabilities);
    }

    @Override
    public Iterable<SimStation> getStations() {
        // Iterables.transform returns a lazy view, so each iteration resolves the stations through
        // the factory again.
        return Iterables.transform(route.getMacroStations(), factory.createTransform(SimStation.class));
    }

    @Override
    public Iterable<MacroStation> getMacroStations() {
        return route.getMacroStations();
    }

    @Override
    public Iterable<MacroStationTrack> getMacroStationTracks() {
        return route.getMacroStationTracks();
    }

    @Override
    public void trainStopped(double time, SimTrain train) {
        // These notifications are forwarded to the event listeners with this route added as the
        // first argument.
        eventListenerSupport.getProxy().trainStopped(this, time, train);
    }

    @Override
    public void trainStoppedAtTargetSignal(double time, SimTrain train) {
        eventListenerSupport.getProxy().trainStoppedAtTargetSignal(this, time, train);
    }

    @Override
    public void addStateListener(SimRouteStateListener listener) {
        stateListenerSupport.addListener(listener);
    }

    @Override
    public void addStateListener(SimRouteStateListener listener, boolean once) {
        stateListenerSupport.addListener(listener, once);
    }

    @Override
    public void removeStateListener(SimRouteStateListener listener) {
        stateListenerSupport.removeListener(listener);
    }

    @Override
    public void firstReleaseGroupFreed(double time, SimReleaseSection releaseSection, SimTrain simTrain) {
        eventListenerSupport.getProxy().firstReleaseGroupFreed(this, releaseSection, time, simTrain);
    }

    @Override
    public void lastReleaseGroupOccupied(double time, SimReleaseSection releaseSection, SimTrain simTrain) {
        eventListenerSupport.getProxy().lastReleaseGroupOccupied(this, releaseSection, time, simTrain);
    }

    @Override
    public void addEventListener(SimRouteEventListener listener) {
        eventListenerSupport.addListener(listener);
    }

    @Override
    public void addEventListener(SimRouteEventListener listener, boolean once) {
        eventListenerSupport.addListener(listener, once);
    }

    @Override
    public void removeEventListener(SimRouteEventListener listener) {
        eventListenerSupport.removeListener(listener);
    }
}
