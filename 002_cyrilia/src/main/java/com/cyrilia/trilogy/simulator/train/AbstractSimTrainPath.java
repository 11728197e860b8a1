/*
 * Tracks a simulated train's claim on its path and supplies the edges the train drives over. Micro
 * routes move through deques in order. Subclasses queue routes as allocated through
 * fillAllocatedRoutes, and the iterator from getNextAllocatedRoutes hands them out as pending. A
 * RESERVED change for this train moves the head of pending to reserved. The edge supplier moves a
 * reserved route to occupied once the train has used up its edges, and a release from OCCUPIED
 * removes it. Train kill, rollback of reservations and hand-over at a connection undo or transfer
 * this state.
 */
package com.cyrilia.trilogy.simulator.train;

import com.google.common.base.Verify;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.PeekingIterator;
import com.cyrilia.trilogy.macro.train.MacroTrainPathSegment;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.EdgeDirection;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.micro.train.MicroTrain;
import com.cyrilia.trilogy.micro.train.MicroTrainPath;
import com.cyrilia.trilogy.simulator.ListenerSupport;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.UnavailableSimTrainPathEdge;
import com.cyrilia.trilogy.simulator.interlocking.SimLockingSection;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute.State;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;
import com.cyrilia.trilogy.simulator.train.footprint.interlocking.SimSignalKnowledge;
import com.cyrilia.trilogy.simulator.train.footprint.poi.HaltPositionPointOfInterest;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournal;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also answers the last reserved route and the initial locked sections, which other code reaches
 * through the train's lookup, as assignCurrentReservationToAnotherTrain does on the other train.
 */
public abstract class AbstractSimTrainPath implements SimTrainPath, LastReservedRouteProvider, InitialLockingSectionsProvider {
    private final Logger logger = LoggerFactory.getLogger(AbstractSimTrainPath.class);

    protected final SimTrain train;
    protected final MicroTrain microTrain;
    protected final SimEntityFactory factory;
    protected final SimTrainJournal journal;

    /**
     * Owns the live edge queue; its getNextEdge is the only place in this class where a route
     * moves from reserved to occupied.
     */
    private final NextEdgeSupplierImpl nextEdgeSupplier;
    private final NextAllocatedRouteSupplierImpl nextRouteSupplier = new NextAllocatedRouteSupplierImpl();
    private final MicroTrainPathAllocationListener microTrainPathAllocationListener;

    /**
     * Both supports expose a proxy, so one call on getProxy() reaches every registered listener;
     * listeners added with once set to true are passed straight to the support.
     */
    protected final ListenerSupport<RouteAllocationListener> routeAllocationListenerSupport = ListenerSupport.createListenerProxy(RouteAllocationListener.class);
    protected final ListenerSupport<MicroTrainPathChangeListener> microTrainPathChangeListenerSupport = ListenerSupport.createListenerProxy(MicroTrainPathChangeListener.class);

    protected final ArrayDeque<MicroRoute> preallocatedRoutes = new ArrayDeque<>();
    /**
     * Routes the subclass has allocated but the route iterator has not yet handed out; this class
     * takes them from the head.
     */
    protected final ArrayDeque<MicroRoute> allocatedRoutes = new ArrayDeque<>();
    /**
     * Routes handed out by the route iterator and waiting for a RESERVED state change;
     * stateChanged only accepts a reservation that matches the head, so reservations must arrive
     * in path order.
     */
    protected final ArrayDeque<MicroRoute> pendingRoutes = new ArrayDeque<>();
    /**
     * Reserved routes the train has not entered yet, oldest first; each new one must start at the
     * ending signal of the current last one.
     */
    protected final ArrayDeque<MicroRoute> reservedRoutes = new ArrayDeque<>();
    /**
     * Routes the train has entered, oldest first; they are freed only from the head, so an early
     * release waits in pendingFreedRoutes.
     */
    protected final ArrayDeque<MicroRoute> occupiedRoutes = new ArrayDeque<>();
    protected MicroRoute lastAllocatedRoute;

    protected MicroTrainPath microTrainPath;
    protected MacroTrainPathSegment segment;

    /**
     * The previous link passed to routeDeallocated, so that deallocations form a chain across
     * calls.
     */
    protected SimRoute lastFreedRoute;
    /**
     * SimRoute objects for the reserved and occupied routes, in the same order: added at
     * reservation and removed from the head when freed or by rollback.
     */
    private final ArrayDeque<SimRoute> reservedOrOccupiedSimRoutes = new ArrayDeque<>();

    /**
     * Planned stops in the order they are reached; the stop callback in the constructor consumes
     * them.
     */
    protected final Deque<SimTrainHaltPosition> haltPositions = new ArrayDeque<>();
    /**
     * Last route handed out by the iterator; it is the predecessor given to routeAllocated and
     * supplies the next target signal.
     */
    private SimRoute lastAllocatedSimRoute;

    public AbstractSimTrainPath(SimTrain train, MacroTrainPathSegment segment, MicroTrainPath microTrainPath, MicroTrainPathAllocationListener microTrainPathAllocationListener, Lookup context) {
        this.train = train;
        this.segment = segment;
        this.microTrainPath = microTrainPath;

        // Construction fails at once if the lookup has no SimEntityFactory, since nearly every
        // method turns micro entities into simulator entities through it.
        this.factory = Objects.requireNonNull(context.lookup(SimEntityFactory.class),
                "SimEntityFactory not found in the lookup");

        microTrain = microTrainPath.getMicroTrain();

        // The train starts with the edges it already holds ahead of it; once they run out, edges
        // come from reserved routes.
        nextEdgeSupplier = new NextEdgeSupplierImpl(microTrainPath.getInitialReservedEdges());
        journal = train.lookup(SimTrainJournal.class);

        // Each stop at a halt point removes planned halt positions up to the first one that is not
        // a skipped stop. It then checks that this position and the stop point refer to the same
        // operation control point, so the deque stays in step with the stops actually made.
        this.train.lookup(SimTrainBehaviour.class, b -> b.onStop(HaltPositionPointOfInterest.class, t -> t.registerCallback(ctx -> {
            if (!haltPositions.isEmpty()) {
                SimTrainHaltPosition currentHaltPosition = haltPositions.removeFirst();
                while (currentHaltPosition.isSkippedStop()) {
                    currentHaltPosition = haltPositions.removeFirst();
                }
                Verify.verify(currentHaltPosition.getOperationControlPoint().equals((
                        ctx.getConstraint()).getOperationControlPoint()),
                        "Train %s, expecting halt position at %s, actual halt position at %s", train,
                        currentHaltPosition.getOperationControlPoint(), ctx.getConstraint().getOperationControlPoint());
            }
        })));

        this.microTrainPathAllocationListener = microTrainPathAllocationListener;
        // The allocation listener learns the starting offset and the edges already occupied and
        // reserved before any route is added through allocateRoute.
        this.microTrainPathAllocationListener.addInitialEdges(microTrainPath.getStartingEdgeOffset(), microTrainPath.getInitialOccupiedEdges(), microTrainPath.getInitialReservedEdges());
    }

    public NextEdgeSupplier getNextEdgeSupplier() {
        return nextEdgeSupplier;
    }

    public NextAllocatedRouteSupplier getNextAllocatedRouteSupplier() {
        return nextRouteSupplier;
    }

    public Collection<SimRoute> getReservedRoutes() {
        // Each call builds a new list of SimRoute entities from the reserved micro routes, in
        // order; the same applies to getOccupiedRoutes.
        return reservedRoutes.stream().map(factory.createTransform(SimRoute.class)).collect(Collectors.toList());
    }

    public Collection<SimRoute> getOccupiedRoutes() {
        return occupiedRoutes.stream().map(factory.createTransform(SimRoute.class)).collect(Collectors.toList());
    }

    @Override
    public SimRoute getLastReservedRoute() {
        // Covers occupied routes as well, because the deque mirrors both; the result is null only
        // when the train holds no route at all.
        return reservedOrOccupiedSimRoutes.isEmpty() ? null : reservedOrOccupiedSimRoutes.getLast();
    }

    @Override
    public Set<SimLockingSection> getInitialLockedSections() {
        // The LinkedHashSet drops sections shared by several edges and keeps occupied edges first,
        // then reserved ones, in path order.
        Set<SimLockingSection> initialLockedSections = new LinkedHashSet<>();

        for (EdgeDirection initialReservedEdge : microTrainPath.getInitialOccupiedEdges()) {
            SimLockingSection initialSimLockingSection = factory.createEntityFor(initialReservedEdge.getEdge(), SimLockingSection.class);
            initialLockedSections.add(initialSimLockingSection);
        }

        for (EdgeDirection initialReservedEdge : microTrainPath.getInitialReservedEdges()) {
            SimLockingSection initialSimLockingSection = factory.createEntityFor(initialReservedEdge.getEdge(), SimLockingSection.class);
            initialLockedSections.add(initialSimLockingSection);
        }

        return initialLockedSections;
    }

    public double getInitialLockedSectionsReleaseTime() {
        // A value of -1 means no release time was found yet; any real time from an incoming route
        // is at least 0.
        double releaseTime = -1;

        List<EdgeDirection> initialReservedEdges = microTrainPath.getInitialReservedEdges();
        if (!initialReservedEdges.isEmpty()) {
            // Looks at the signal at the end of the last initially reserved edge. If it is a stop
            // signal, the latest effective release time of its incoming routes is used: times 12.5
            // and 30 give 30.
            Signal firstSignal = Iterables.getLast(initialReservedEdges).getEdgeEnd().getSignal();
            if (firstSignal instanceof StopSignal) {
                StopSignal stopSignal = (StopSignal) firstSignal;
                for (MicroRoute incomingRoute : stopSignal.findIncomingMicroRoutes()) {
                    releaseTime = Math.max(releaseTime, incomingRoute.getEffectiveReleaseTime());
                }
            }

            // When there is no stop signal there, or it has no incoming routes, the value stays -1
            // and the first route's release time is used instead.
            if (releaseTime >= 0)
                return releaseTime;
        }

        // The last fallback is 0 when the micro path has no routes.
        List<MicroRoute> routes = microTrainPath.getRoutes();
        if (!routes.isEmpty()) {
            return routes.get(0).getEffectiveReleaseTime();
        }

        return 0;
    }

    public Collection<SimLockingSection> getReservedLockingSections() {
        // Asks each held route for the sections reserved for this train and joins them, from the
        // oldest occupied route to the newest reserved route.
        return reservedOrOccupiedSimRoutes.stream()
                .flatMap(route -> route.getReservedLockingSections(train))
                .collect(Collectors.toList());
    }

    public void addRouteAllocationListener(RouteAllocationListener listener) {
        routeAllocationListenerSupport.addListener(listener);
    }

    public void addRouteAllocationListener(RouteAllocationListener listener, boolean once) {
        routeAllocationListenerSupport.addListener(listener, once);
    }

    public void removeRouteAllocationListener(RouteAllocationListener listener) {
        this.routeAllocationListenerSupport.removeListener(listener);
    }

    public void addMicroTrainPathChangeListener(MicroTrainPathChangeListener listener) {
        microTrainPathChangeListenerSupport.addListener(listener);
    }

    public void addMicroTrainPathChangeListener(MicroTrainPathChangeListener listener, boolean once) {
        microTrainPathChangeListenerSupport.addListener(listener, once);
    }

    public void removeMicroTrainPathChangeListener(MicroTrainPathChangeListener listener) {
        microTrainPathChangeListenerSupport.removeListener(listener);
    }

    public MicroTrainPath getCurrentMicroTrainPath() {
        return microTrainPath;
    }

    public SimSignalKnowledge getNextSignalKnowledge() {
        return factory.createEntityFor(getNextStopSignal(), SimSignalKnowledge.class);
    }

    @Override
    public SimStopSignal getNextStopSignal() {
        // The signal ahead of the train: the start of the first reserved route, or else the end of
        // the last occupied route.
        if (reservedRoutes.isEmpty()) {
            if (occupiedRoutes.isEmpty()) {
                // With nothing reserved or occupied, the start of the path's first route is used;
                // this needs a micro path with at least one route.
                return factory.createEntityFor(microTrainPath.getRoutes().get(0).getStartingSignal(), SimStopSignal.class);
            } else {
                StopSignal nextSignal = occupiedRoutes.getLast().getEndingSignal();
                return factory.createEntityFor(nextSignal, SimStopSignal.class);
            }
        } else {
            StopSignal nextSignal = reservedRoutes.getFirst().getStartingSignal();
            return factory.createEntityFor(nextSignal, SimStopSignal.class);
        }
    }

    public SimRoute getNextRoute(double time, SimStopSignal firstTargetSignal) {
        // Prefers the earliest route the train already holds or has requested: reserved, then
        // pending, then allocated. It asks the subclass for more only when all three are empty.
        if (!reservedRoutes.isEmpty()) {
            return factory.createEntityFor(reservedRoutes.getFirst(), SimRoute.class);
        } else if (!pendingRoutes.isEmpty()) {
            return factory.createEntityFor(pendingRoutes.getFirst(), SimRoute.class);
        } else {
            if (allocatedRoutes.isEmpty()) {
                fillAllocatedRoutes(time, firstTargetSignal);
            }

            if (!allocatedRoutes.isEmpty()) {
                return factory.createEntityFor(allocatedRoutes.getFirst(), SimRoute.class);
            } else {
                // An empty allocated queue after the refill means the subclass has no more routes
                // to give.
                throw new NoSuchElementException("No more routes!");
            }
        }
    }

    HaltPositionsSource getHaltPositionsSource() {
        return new HaltPositionsSource() {
            @Override
            public Iterable<SimTrainHaltPosition> getHaltPositions() {
                // The deque itself is returned, not a copy, so callers see the removals made by
                // the stop callback.
                return haltPositions;
            }
        };
    }

    protected void allocateRoute(MicroRoute preallocatedRoute) {
        // The allocation listener hears of the route before it is queued, so its view of the path
        // is complete by the time the iterator hands the route out.
        microTrainPathAllocationListener.addRoute(preallocatedRoute);
        allocatedRoutes.add(preallocatedRoute);
    }

    /**
     * Called when allocatedRoutes is empty; it should queue routes through allocateRoute, and
     * leaving the queue empty marks the end of the path. The firstTargetSignal is the target
     * signal to continue from.
     */
    protected abstract void fillAllocatedRoutes(double time, SimStopSignal firstTargetSignal);

    /**
     * Consumes edges for real: each call removes one edge and may move a reserved route to
     * occupied.
     */
    private class NextEdgeSupplierImpl implements NextEdgeSupplier {
        private final ArrayDeque<EdgeDirection> edges = new ArrayDeque<>();

        public NextEdgeSupplierImpl(Collection<EdgeDirection> initialReservedEdges) {
            edges.addAll(initialReservedEdges);
        }

        @Override
        public SimTrainPathEdge getNextEdge() {
            // Entering a new route needs a reservation; without one the train has moved past the
            // track it was given.
            if (edges.isEmpty()) {
                if (reservedRoutes.isEmpty()) {
                    throw new IllegalStateException("Train went beyond its allowed path");
                } else {
                    // This is the point where the train enters the route, so it moves from
                    // reserved to occupied here and not when the route is reserved.
                    MicroRoute microRoute = reservedRoutes.remove();
                    occupiedRoutes.add(microRoute);
                    edges.addAll(microRoute.getRouteEdgeDirections());
                }
            }
            EdgeDirection nextEdge = edges.remove();
            return factory.createEntityFor(nextEdge, SimTrainPathEdge.class);
        }

        @Override
        public NextEdgeSupplier createTemporaryCopy() {
            // The copy works on clones of the queues and leaves this supplier and reservedRoutes
            // unchanged.
            return new TemporaryNextEdgeSupplierImpl(edges, reservedRoutes);
        }
    }

    @SuppressWarnings("unchecked")
    private class TemporaryNextEdgeSupplierImpl implements NextEdgeSupplier {
        private final ArrayDeque<EdgeDirection> edges;
        private final ArrayDeque<MicroRoute> temporaryReservedRoutes;

        public TemporaryNextEdgeSupplierImpl(ArrayDeque<EdgeDirection> edges, ArrayDeque<MicroRoute> reservedRoutes) {
            // Clones the deques, not their elements, so look-ahead removals stay local while the
            // routes and edges are shared.
            this.edges = (ArrayDeque) edges.clone();
            this.temporaryReservedRoutes = (ArrayDeque) reservedRoutes.clone();
        }

        @Override
        public SimTrainPathEdge getNextEdge() {
            if (edges.isEmpty()) {
                if (temporaryReservedRoutes.isEmpty()) {
                    // Look-ahead past the reserved track answers a sentinel edge instead of
                    // throwing, so the caller can see where the usable path ends.
                    return UnavailableSimTrainPathEdge.getInstance();
                } else {
                    MicroRoute microRoute = temporaryReservedRoutes.remove();
                    edges.addAll(microRoute.getRouteEdgeDirections());
                }
            }
            EdgeDirection nextEdge = edges.remove();
            return factory.createEntityFor(nextEdge, SimTrainPathEdge.class);
        }

        @Override
        public NextEdgeSupplier createTemporaryCopy() {
            return new TemporaryNextEdgeSupplierImpl(edges, temporaryReservedRoutes);
        }
    }

    private class NextAllocatedRouteSupplierImpl implements NextAllocatedRouteSupplier, SimRoute.SimRouteStateListener {
        @SuppressWarnings("unchecked")
        @Override
        public PeekingIterator<SimRoute> getNextAllocatedRoutes(double time, SimStopSignal firstTargetSignal) {
            // The iterator first yields the routes already pending, then lazily pulls allocated
            // routes. Each route pulled is moved to pending, marked allocated, announced to
            // listeners, and watched for state changes.
            return Iterators.peekingIterator(
                    Iterators.concat(
                            Iterators.transform(pendingRoutes.iterator(), factory.createTransform(SimRoute.class)),
                            new AbstractIterator<SimRoute>() {
                                private SimStopSignal targetSignal;

                                {
                                    // Runs once when the iterator is built. The target to continue
                                    // from is the end of the last pending route, or else the
                                    // target of the last route handed out, or else the caller's
                                    // signal.
                                    if (!Iterables.isEmpty(pendingRoutes)) {
                                        targetSignal = factory.createEntityFor(Iterables.getLast(pendingRoutes).getEndingSignal(), SimStopSignal.class);
                                    } else if (lastAllocatedSimRoute != null) {
                                        targetSignal = lastAllocatedSimRoute.getTargetSignal();
                                    } else {
                                        targetSignal = firstTargetSignal;
                                    }
                                }

                                @Override
                                protected SimRoute computeNext() {
                                    // The refill happens only on demand, while the caller is
                                    // pulling routes, and uses the target signal reached so far.
                                    if (allocatedRoutes.isEmpty()) {
                                        fillAllocatedRoutes(time, targetSignal);
                                    }

                                    if (allocatedRoutes.isEmpty()) {
                                        return endOfData();
                                    } else {
                                        // The route becomes pending before anyone is told of it,
                                        // so a reservation that follows at once finds it at the
                                        // head of pending.
                                        MicroRoute nextMicroRoute = allocatedRoutes.remove();
                                        pendingRoutes.add(nextMicroRoute);

                                        SimRoute nextSimRoute = factory.createEntityFor(nextMicroRoute, SimRoute.class);
                                        // Passing the previous allocated route chains allocations;
                                        // for the first route of this path the predecessor is
                                        // null.
                                        nextSimRoute.routeAllocated(time, lastAllocatedSimRoute, train);

                                        routeAllocationListenerSupport.getProxy().routeAllocated(time, nextSimRoute, train);

                                        lastAllocatedSimRoute = nextSimRoute;
                                        // The next refill continues from this route's target
                                        // signal, so the routes asked for join onto it.
                                        targetSignal = nextSimRoute.getTargetSignal();

                                        logger.info("Train {}, next route will be {}", train, nextSimRoute);

                                        // Registering here is what lets stateChanged track
                                        // reservation and release for every route handed out; the
                                        // listener is removed again when the route is freed or the
                                        // train is killed.
                                        nextSimRoute.addStateListener(NextAllocatedRouteSupplierImpl.this);
                                        return nextSimRoute;
                                    }
                                }
                            }
                    )
            );
        }

        /**
         * Routes this train has released that cannot be freed yet because an older occupied route
         * is still held.
         */
        private final Set<SimRoute> pendingFreedRoutes = new LinkedHashSet<>();

        @Override
        public void stateChanged(SimRoute self, double time, State oldState, State newState, SimTrain train) {
            // Only reservations for this train count, and only one that matches the head of
            // pending moves it; a reservation of any other route is ignored here.
            if ((oldState == State.FREE || oldState == State.CONFLICT || oldState == State.OCCUPIED) && newState == State.RESERVED && train == AbstractSimTrainPath.this.train) {
                if (!pendingRoutes.isEmpty() && self.matches(pendingRoutes.getFirst())) {
                    if (!reservedRoutes.isEmpty()) {
                        // Identity of the signals is required, so reserved routes always form one
                        // connected chain.
                        Verify.verify(reservedRoutes.getLast().getEndingSignal() == pendingRoutes.getFirst().getStartingSignal(),
                                "Cannot reserve a non adjacent route: %s after %s", reservedRoutes.getLast(), pendingRoutes.getFirst());
                    }

                    reservedRoutes.addLast(pendingRoutes.removeFirst());
                    reservedOrOccupiedSimRoutes.addLast(self);
                }
            } else if (oldState == State.OCCUPIED && (newState == State.FREE || newState == State.CONFLICT) && train == AbstractSimTrainPath.this.train) {
                // From here on the route went from OCCUPIED to FREE or CONFLICT for this train;
                // with nothing occupied there is nothing to free.
                if (occupiedRoutes.isEmpty())
                    return;

                // A release of a route this train does not occupy is logged and dropped, so it
                // never enters pendingFreedRoutes.
                boolean found = occupiedRoutes.stream()
                        .anyMatch(occupiedRoute -> self.matches(occupiedRoute));
                if (!found) {
                    logger.warn("Unknown route release for train " + AbstractSimTrainPath.this.train + ", expected " +
                            occupiedRoutes.peekFirst().toString() + " actual " + self.toString());
                    return;
                }

                // An out-of-order release is remembered and freed later. With occupied routes A,
                // B, C, releasing B first only logs a warning. When A is released, the loop frees
                // A and then B, and stops at C.
                pendingFreedRoutes.add(self);

                if (!self.matches(occupiedRoutes.peekFirst())) {
                    logger.warn("Out of order route release for train " + AbstractSimTrainPath.this.train + ", expected " +
                            occupiedRoutes.peekFirst().toString() + " actual " + self.toString());
                }

                // Frees from the head while the head has a recorded release, which keeps the
                // parallel deques in step.
                while (!occupiedRoutes.isEmpty()) {
                    MicroRoute firstOccupiedRoute = occupiedRoutes.peekFirst();
                    Optional<SimRoute> maybePendingFreedRoute = pendingFreedRoutes.stream()
                            .filter(pendingFreedRoute -> pendingFreedRoute.matches(firstOccupiedRoute))
                            .findFirst();

                    if (maybePendingFreedRoute.isPresent()) {
                        SimRoute pendingFreedRoute = maybePendingFreedRoute.get();
                        MicroRoute freedRoute = occupiedRoutes.removeFirst();
                        SimRoute freedSimRoute = reservedOrOccupiedSimRoutes.removeFirst();
                        // The identity check holds only if the SimRoute stored at reservation is
                        // the same object that reported the release.
                        Verify.verify(freedSimRoute == pendingFreedRoute, "Route %s has been freed, expecting %s", freedSimRoute, pendingFreedRoute);

                        pendingFreedRoutes.remove(freedSimRoute);

                        // The listener is removed before anyone is notified, so later state
                        // changes of this route no longer reach the train.
                        freedSimRoute.removeStateListener(this);
                        routeAllocationListenerSupport.getProxy().routeDeallocated(time, freedSimRoute, train);

                        // Chains the deallocation to the previously freed route and then becomes
                        // the new predecessor.
                        freedSimRoute.routeDeallocated(time, lastFreedRoute, train);
                        lastFreedRoute = freedSimRoute;

                        // Subclass hook, called once for each route in the order the routes are
                        // freed.
                        onRouteFreed(freedRoute);
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Does nothing by default; it receives the micro route just removed from occupiedRoutes.
     */
    protected void onRouteFreed(MicroRoute freedRoute) {
    }

    public void assignCurrentReservationToAnotherTrain(double time, SimTrain otherTrain) {
        // The other train's initial locked sections are the sections it expects to hold when it
        // starts, such as the successor at a connection.
        Set<SimLockingSection> initialLockedSections = otherTrain.lookup(InitialLockingSectionsProvider.class).getInitialLockedSections();

        for (SimLockingSection initialLockedSection : initialLockedSections) {
            // A section already assigned to a third train cannot be handed over; the warning names
            // this train's occupied routes so their release sections can be checked.
            if (initialLockedSection.isAssigned() && !initialLockedSection.isAssignedTo(otherTrain)) {
                logger.warn("Conflict in the initial locking sections of connection between " + train + " and " + otherTrain +
                        ". Please check the release sections of route(s) " +
                        getOccupiedRoutes().stream().map(Object::toString).collect(Collectors.joining(", ")));
            }
        }

        // Hands over only sections this train reserved that lie in the other train's initial set
        // and are not assigned yet; the rest stay with their routes.
        for (SimRoute occupiedRoute : getOccupiedRoutes()) {
            occupiedRoute.getReservedLockingSections(train)
                    .filter(it -> initialLockedSections.contains(it) && !it.isAssigned())
                    .forEach(it -> it.assignTo(time, otherTrain));
        }
    }

    public void onTrainKilled(double time) {
        // The forced release runs only if the train holds or has requested routes. Unlocking the
        // initial sections below runs in every case.
        if (!reservedOrOccupiedSimRoutes.isEmpty() || !pendingRoutes.isEmpty()) {
            // Continues the deallocation chain from the last normally freed route. The order is
            // occupied routes first, then reserved, then pending, from oldest to newest.
            SimRoute previousRoute = lastFreedRoute;

            for (SimRoute route : getOccupiedRoutes()) {
                route.removeStateListener(nextRouteSupplier);
                route.forceRelease(time, train, true);
                routeAllocationListenerSupport.getProxy().routeDeallocated(time, route, train);

                route.routeDeallocated(time, previousRoute, train);
                previousRoute = route;
            }

            for (SimRoute route : getReservedRoutes()) {
                route.removeStateListener(nextRouteSupplier);
                route.forceRelease(time, train, true);
                routeAllocationListenerSupport.getProxy().routeDeallocated(time, route, train);

                route.routeDeallocated(time, previousRoute, train);
                previousRoute = route;
            }

            // Pending routes were never granted, so their outstanding requests at the starting
            // signal are cancelled instead of force-released.
            if (!pendingRoutes.isEmpty()) {
                for (MicroRoute pendingRoute : pendingRoutes) {
                    StopSignal startingSignal = pendingRoute.getStartingSignal();
                    SimStopSignal simSignal = factory.createEntityFor(startingSignal, SimStopSignal.class);
                    // Cancelling at the starting signal withdraws the train's request at the
                    // interlocking for that pending route.
                    simSignal.getInterlocking().cancelPendingRequests(time, train, simSignal);

                    SimRoute simRoute = factory.createEntityFor(pendingRoute, SimRoute.class);
                    simRoute.removeStateListener(nextRouteSupplier);
                    routeAllocationListenerSupport.getProxy().routeDeallocated(time, simRoute, train);

                    simRoute.routeDeallocated(time, previousRoute, train);
                    previousRoute = simRoute;
                }
            }
        }

        // Sections locked at start-up by the initial edges are unlocked only where this train
        // still holds the lock.
        for (SimLockingSection initialLockedSection : getInitialLockedSections()) {
            if (initialLockedSection.isLockedBy(train)) {
                initialLockedSection.unlock(time, train);
            }
        }
    }

    /**
     * Does nothing by default.
     */
    public void onTrainSpawned(double time) {
    }

    @Override
    public SimStopSignal releaseReservedRoutes(double currentTime) {
        // Works from the newest reservation back, so each route's predecessor is still present
        // when it is released.
        while (!reservedRoutes.isEmpty()) {
            MicroRoute reservedRoute = reservedRoutes.removeLast();
            SimRoute reservedSimRoute = factory.createEntityFor(reservedRoute, SimRoute.class);

            SimStopSignal simSignal = reservedSimRoute.getStartingSignal();
            simSignal.getInterlocking().cancelPendingRequests(currentTime, train, simSignal);

            // Removes the matching SimRoute from the mirror deque so it no longer counts as the
            // last reserved route.
            reservedOrOccupiedSimRoutes.remove(reservedSimRoute);

            // The predecessor is the reserved route before it, or the last occupied route, or null
            // if the train holds nothing else.
            MicroRoute previousRoute = reservedRoutes.isEmpty()
                    ? occupiedRoutes.peekLast() : reservedRoutes.getLast();
            SimRoute previousSimRoute = previousRoute == null ? null : factory.createEntityFor(previousRoute, SimRoute.class);

            reservedSimRoute.forceReleaseAhead(currentTime, train, previousSimRoute);

            // Pushing each route onto the front keeps the order: reserved R1, R2 with pending P1
            // become pending R1, R2, P1. The routes can then be reserved again.
            pendingRoutes.addFirst(reservedRoute);
        }

        // With nothing reserved now, this is the end of the last occupied route, or else the start
        // of the path's first route.
        return getNextStopSignal();
    }
}
