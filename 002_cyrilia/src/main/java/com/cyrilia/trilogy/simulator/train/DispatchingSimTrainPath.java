/*
 * Allocates micro routes for a simulated train and lets station dispatchers redirect it at home
 * and exit signals. fillAllocatedRoutes is the entry point: it either keeps consuming the
 * preallocated routes of the current micro path, or builds candidate partial micro paths for the
 * segments a dispatcher prefers, lets a micro-aware dispatcher choose one, copies modified entries
 * into the journal and reloads the routes. loadMicroTrainPath then splits the new path's routes
 * into allocated and preallocated lists and rebuilds the halt positions. The class shares
 * microTrainPath, segment, allocatedRoutes, preallocatedRoutes and haltPositions with its
 * superclass, and also keeps the freed routes and the starting edges that later recalculations
 * start from.
 */
package com.cyrilia.trilogy.simulator.train;

import com.google.common.base.Verify;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPath;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEdge;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathSegment;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.EdgeDirection;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.micro.train.ExactHaltPosition;
import com.cyrilia.trilogy.micro.train.MicroTrainPath;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.dispatching.DispatchingProcessor;
import com.cyrilia.trilogy.simulator.dispatching.SimMicroAwareDispatcher;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcher;
import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.events.SimTrainEnteringStationEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainLeavingStationEvent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Train path that allocates routes for a {@link SimTrain}.<br>
 * It can also contact a {@link SimStationDispatcher} when approaching a {@link SimStation},
 * the {@link SimStationDispatcher} can intercept the train and force it to follow an alternative {@link MacroTrainPathSegment}.
 */
public class DispatchingSimTrainPath extends AbstractSimTrainPath implements LastReservedRouteProvider {
    private final Logger logger = LoggerFactory.getLogger(DispatchingSimTrainPath.class);
    /**
     * Edges the train occupied and reserved when it started; filled in the starting branch of
     * fillAllocatedRoutes and passed to calculatePartialPathsForRunningTrain so recalculated paths
     * are anchored at the train's origin.
     */
    private final ArrayList<EdgeDirection> initialEdges = new ArrayList<>();
    /**
     * Routes reported through onRouteFreed; kept so that path recalculation sees every route the
     * train has already run, ahead of occupied, reserved and pending ones.
     */
    private final ArrayList<MicroRoute> previousRoutes = new ArrayList<>();
    /**
     * Resolved once from the lookup in the constructor and run in fillAllocatedRoutes before any
     * route choice is made.
     */
    private final DispatchingProcessor dispatchingProcessor;
    /**
     * Kept locally because fillAllocatedRoutes passes it on to the dispatching processor.
     */
    private final Lookup context;

    public DispatchingSimTrainPath(final SimTrain train,
                                   final MacroTrainPathSegment segment,
                                   final MicroTrainPath microTrainPath,
                                   final MicroTrainPathAllocationListener microTrainPathAllocationListener,
                                   final Lookup context) {
        super(train, segment, microTrainPath, microTrainPathAllocationListener, context);
        this.context = context;
        this.dispatchingProcessor = DispatchingProcessor.fromLookup(context);
    }

    /**
     * Splits the routes of microTrainPath in two: routes are allocated in order up to and
     * including the first whose ending signal satisfies the stop rule for stopAt, and every later
     * route becomes preallocated. For example, with stopAt HOME, current entry at station A and
     * routes R1 ending at A's exit signal, R2 ending at B's home signal, then R3 and R4, R1 and R2
     * are allocated and R3 and R4 are preallocated.
     */
    private void loadMicroTrainPath(final double time, final SignalFunction stopAt, final MacroTrainActualPathEntry currentEntry) {
        // A single iterator is shared by both loops, so the second loop resumes right after the
        // route where allocation stopped.
        final Iterator<MicroRoute> routesIterator = microTrainPath.getRoutes().iterator();

        allocatedRoutes.clear();
        while (routesIterator.hasNext()) {
            final MicroRoute allocatedRoute = routesIterator.next();
            allocateRoute(allocatedRoute);

            final StopSignal endingSignal = allocatedRoute.getEndingSignal();
            // The route is allocated before the test, so the route that ends at the stopping
            // signal is included in the allocated ones.
            if (isStopRouteAllocationAtSignal(stopAt, endingSignal, currentEntry)) {
                break;
            }
        }

        preallocatedRoutes.clear();
        while (routesIterator.hasNext()) {
            final MicroRoute preallocatedRoute = routesIterator.next();
            preallocatedRoutes.add(preallocatedRoute);
        }

        // Stops of the current segment not yet reached, kept in journal order so they can be
        // matched against the path's halts one by one.
        final Deque<MacroTrainActualPathEntry> stopEntries = new ArrayDeque<>();
        for (MacroTrainActualPathEntry currentSegmentEntry : journal.getCurrentSegmentEntries()) {
            if (!currentSegmentEntry.isArrived() && currentSegmentEntry.isStop()) {
                stopEntries.add(currentSegmentEntry);
            }
        }
        haltPositions.clear();
        // Halts are matched in order against the head of the queue; halts that do not match it are
        // skipped. With pending stops B and C and halts for A, B and C, the halt for A is skipped,
        // B gets an adapter and is dequeued, then C, and the loop ends once the queue is empty.
        if (!stopEntries.isEmpty()) {
            for (final ExactHaltPosition halt : microTrainPath.getHalts()) {
                final MacroTrainActualPathEntry nextEntry = stopEntries.getFirst();
                if (halt.getTrainPathEntry().matchesEntry(nextEntry)) {
                    if (!nextEntry.isArrived()) {
                        haltPositions.add(new ExactHaltPositionAdapter(halt, factory));
                    }
                    stopEntries.removeFirst();
                    if (stopEntries.isEmpty()) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Called when the train has no allocated routes left. When routes have already been run, it
     * continues from the current target signal; otherwise the train is starting and a whole micro
     * path is chosen from its initial edges.
     */
    @Override
    protected void fillAllocatedRoutes(final double time, final SimStopSignal currentTargetSignal) {
        logger.debug("{}:\u00A0{} - No allocated routes for train, recalculating paths.", time, train);
        // Guava's concat gives a view in running order, so its last element is the route that ends
        // at the current target signal; this is checked below.
        final Iterable<MicroRoute> routes = Iterables.concat(previousRoutes, occupiedRoutes, reservedRoutes, pendingRoutes);
        final SimInterlocking interlocking = currentTargetSignal.getInterlocking();
        final SimStationDispatcher dispatcher = interlocking.getDispatcher();
        final MacroTrainActualPathEntry currentEntry = journal.getCurrentEntry();
        final MacroStation targetStation = currentTargetSignal.getStation();
        // Null when no pending journal entry is at the target signal's station, meaning the
        // itinerary does not include that station.
        final MacroTrainActualPathEntry targetEntry = getEntryAt(currentTargetSignal.getStation());

        // The processor runs at train start or when approaching a home signal, and only for a
        // station that is part of the itinerary.
        if ((Iterables.isEmpty(routes) || currentTargetSignal.isHomeSignal()) && targetEntry != null) {
            dispatchingProcessor.process(time, train, currentEntry, currentTargetSignal, targetEntry, context);
        }

        if (!Iterables.isEmpty(routes)) {
            // Without a dispatcher, preallocated routes are allocated until one ends at an exit or
            // home signal of a station other than the target signal's. Example: approaching A's
            // home signal, a route ending at A's exit signal does not stop the loop, but one
            // ending at B's home signal does.
            if (dispatcher == null) {
                logger.debug("{}:\u00A0{} - There is no dispatcher for signal {}, trail will use the preallocated routes.", time, train, currentTargetSignal);
                while (!preallocatedRoutes.isEmpty()) {
                    final MicroRoute preallocatedRoute = preallocatedRoutes.removeFirst();
                    allocateRoute(preallocatedRoute);

                    if (preallocatedRoute.getEndingSignal().isExitOrHomeSignal() && preallocatedRoute.getEndingSignal().getMacroStation() != currentTargetSignal.getStation()) {
                        break;
                    }
                }
                return;
            }
            final StopSignal targetSignal = Iterables.getLast(routes).getEndingSignal();
            // New routes must continue from where the last run or allocated route ends, otherwise
            // allocation would leave a gap.
            Verify.verify(currentTargetSignal.matches(targetSignal), "Train %s, allocating routes starting from %s, but the last allocated route ends at %s", train, currentTargetSignal, targetSignal);

            // The station is not in the itinerary, so the dispatcher is not consulted and the
            // default preallocated routes are used in the same way as when there is no dispatcher.
            if (targetEntry == null) {
                logger.debug("{}:\u00A0{} - The train is arriving at signal {} controlled by {} but won't pass station {}. Dispatcher won't assign a track", time, train, targetSignal, dispatcher, targetStation);
                while (!preallocatedRoutes.isEmpty()) {
                    final MicroRoute preallocatedRoute = preallocatedRoutes.removeFirst();
                    allocateRoute(preallocatedRoute);

                    if (preallocatedRoute.getEndingSignal().isExitOrHomeSignal() && preallocatedRoute.getEndingSignal().getMacroStation() != currentTargetSignal.getStation()) {
                        break;
                    }
                }
                return;
            } else if (!Iterables.getLast(routes).isRequireNextRoute() && targetSignal.isExitSignal() && targetSignal.isKeepClosedForStationStop() && !targetEntry.isArrived()
                    && isHaltReferenceSignal(targetSignal, targetEntry)) {
                // Will stop at next halt position.
                return;
            }
            // Reached only when the station is in the itinerary and the train is not going to hold
            // at a kept-closed exit signal that serves as the reference signal of its next halt.
            logger.debug("{}:\u00A0{} - There is a dispatcher for signal {} at {}: {}", time, train, targetSignal, targetStation, dispatcher);

            // Also notifies the station and the dispatcher that the train is entering or leaving;
            // the result is the current segment alone when nothing changes.
            final Iterable<MacroTrainPathSegment> selectedSegments = calculatePreferredSegments(targetEntry, dispatcher, time, currentTargetSignal);
            // The path is recomputed when the dispatcher asks for it, when a pending entry up to
            // the next station track or segment boundary was modified, or when the preferred
            // segments differ from the single current segment.
            if (dispatcher.isPathRecalculationRequiredOnDefaultEntry() || isAnyPendingEntryModified(targetEntry) ||
                    !Iterables.elementsEqual(selectedSegments, Collections.singleton(segment))) {
                // Candidates from all preferred segments are merged; each is computed from the
                // starting edges and the routes already used, so it starts at the current target
                // signal.
                final Iterable<MicroTrainPath> availablePaths = Iterables.concat(Iterables.transform(selectedSegments, selectedSegment ->
                        MicroTrainPath.calculatePartialPathsForRunningTrain(microTrain, initialEdges, routes, selectedSegment)));

                // Trains exiting the station in a dead end track have no choice
                final Iterable<? extends MicroTrainPath> selectedMicroPath = (currentTargetSignal.isExitSignal() && targetEntry.isDestination()) ? availablePaths :
                        selectMicroPaths(dispatcher, time, currentTargetSignal, availablePaths, targetEntry);
                // When there are several candidates, the first one produced by the dispatcher or
                // by path calculation is taken.
                final Iterator<? extends MicroTrainPath> selectedMicroPathsIterator = selectedMicroPath.iterator();
                if (!selectedMicroPathsIterator.hasNext()) {
                    // No path found, allocate the preallocated routes up to the next exit signal or the next station's home signal.
                    if (targetEntry.isFlyingFinish() || targetEntry.isDestination() && !targetEntry.isOriginalDestination()) {
                        // Only for a flying finish, or for a destination that is not the original
                        // one (&& binds tighter than ||): preallocated routes are consumed up to
                        // the next exit signal, or up to a home signal of another station.
                        while (!preallocatedRoutes.isEmpty()) {
                            MicroRoute preallocatedRoute = preallocatedRoutes.removeFirst();
                            allocateRoute(preallocatedRoute);
                            if (preallocatedRoute.getEndingSignal().isExitSignal() ||
                                    (preallocatedRoute.getEndingSignal().isHomeSignal() && preallocatedRoute.getEndingSignal().getMacroStation() != currentTargetSignal.getStation())) {
                                break;
                            }
                        }
                    }

                    // An empty selection is accepted only at a segment boundary; anywhere else
                    // verification fails.
                    Verify.verify(targetEntry.isSegmentBoundary(), "Path not found for train %s after %s at %s.", train, targetEntry.getType(), targetEntry.getStation());
                    return;
                }

                microTrainPath = selectedMicroPathsIterator.next();
                // Pending journal entries and the new path's macro edges are walked together. Each
                // edge whose destination matches the current pending entry consumes that entry,
                // and the outer loop stops once the current pending entry matches targetEntry, so
                // entries after the target station are not touched.
                Iterator<? extends MacroTrainActualPathEntry> pendingEntriesIterator = journal.getPendingEntries().iterator();
                while (pendingEntriesIterator.hasNext()) {
                    MacroTrainActualPathEntry pendingEntry = pendingEntriesIterator.next();
                    for (final MacroTrainPathEdge macroPathEdge : microTrainPath.getMacroPathEdges()) {
                        final MacroTrainPathEntry newEntry = macroPathEdge.getDestinationEntry();
                        if (newEntry.matchesEntry(pendingEntry)) {
                            // Fields are copied only when the path holds a different entry object
                            // that was modified; the journal keeps its own entry objects and only
                            // their actual values change.
                            if (pendingEntry != newEntry && newEntry.isModified()) {
                                pendingEntry.setActualControlPoint(newEntry.getControlPoint());
                                pendingEntry.setActualType(newEntry.getType());
                                pendingEntry.setActualOutboundTrack(newEntry.getOutboundTrack());
                                pendingEntry.setActualDispatchingHints(newEntry.getDispatchingHints());
                                pendingEntry.setActualAlternateControlPoints(newEntry.getAlternateControlPoints());
                                pendingEntry.setActualEntryRoutes(newEntry.getEntryRoutes());
                                pendingEntry.setActualExitRoutes(newEntry.getExitRoutes());
                            }
                            if (!pendingEntriesIterator.hasNext()) {
                                break;
                            }
                            pendingEntry = pendingEntriesIterator.next();
                        }
                    }
                    if (pendingEntry.matchesEntry(targetEntry)) {
                        break;
                    }
                }

                final MicroRoute lastRoute = Iterables.getLast(routes);
                final MicroRoute firstRoute = microTrainPath.getRoutes().get(0);
                // Identity check: the first route of the new path must start at the very signal
                // where the last route ends.
                Verify.verify(lastRoute.getEndingSignal() == firstRoute.getStartingSignal(), "Train %s, gap in route allocation, previous allocated route was %s, new route is %s", train, lastRoute, firstRoute);

                // Order matters: segment is updated and listeners are notified before
                // loadMicroTrainPath replaces the route lists from the new path.
                segment = microTrainPath.getMacroPathSegment();
                microTrainPathChangeListenerSupport.getProxy().onMicroTrainPathChanged(microTrainPath);
                loadMicroTrainPath(time, calculateStopRouteAllocationAtSignalFunction(targetSignal, targetEntry), targetEntry);
            } else {
                // The path stays unchanged, so allocation simply continues through the
                // preallocated routes up to the stop rule for the target entry.
                SignalFunction stopAt = calculateStopRouteAllocationAtSignalFunction(targetSignal, targetEntry);

                while (!preallocatedRoutes.isEmpty()) {
                    final MicroRoute preallocatedRoute = preallocatedRoutes.removeFirst();
                    allocateRoute(preallocatedRoute);

                    final StopSignal endingSignal = preallocatedRoute.getEndingSignal();
                    if (isStopRouteAllocationAtSignal(stopAt, endingSignal, targetEntry)) {
                        break;
                    }
                }
            }
        } else {
            // Starting branch: the initial edges are recorded for later running-train
            // recalculations.
            initialEdges.addAll(microTrainPath.getInitialOccupiedEdges());
            initialEdges.addAll(microTrainPath.getInitialReservedEdges());

            // A train starting before a home signal of another station with a dispatcher lets that
            // station's dispatcher pick the path.
            if (dispatcher != null && targetEntry != null && targetEntry != currentEntry && currentTargetSignal.isHomeSignal()) {
                /*
                 * Train start.
                 * The next home signal belongs to a different station, whose dispatcher chooses the path.
                 */
                logger.debug("{}:\u00A0{} - Train has to start, next signal belongs to a different station, that dispatcher will choose a MicroPath.", time, train);
                // The target signal is a home signal here, so this call posts the entering-station
                // events and asks that station's dispatcher.
                final Iterable<MacroTrainPathSegment> selectedSegments = calculatePreferredSegments(targetEntry, dispatcher, time, currentTargetSignal);
                final Iterable<MicroTrainPath> availablePaths = Iterables.concat(Iterables.transform(selectedSegments, selectedSegment ->
                        MicroTrainPath.calculatePartialPathsForStartingTrain(microTrain, microTrainPath.getInitialOccupiedEdges(),
                                microTrainPath.getInitialReservedEdges(), microTrainPath.getStartingEdgeOffset(), selectedSegment)));
                // Trains exiting the station in a dead end track have no choice
                final Iterable<? extends MicroTrainPath> selectedMicroPath = (currentTargetSignal.isExitSignal() && targetEntry.isDestination()) ? availablePaths :
                        selectMicroPaths(dispatcher, time, currentTargetSignal, availablePaths, targetEntry);
                final Iterator<? extends MicroTrainPath> selectedMicroPathsIterator = selectedMicroPath.iterator();
                // A starting train toward another station must get at least one path; unlike the
                // running case there is no fallback.
                Verify.verify(selectedMicroPathsIterator.hasNext(), "Train %s, no micro path available, but the train is not at the destination", train);

                microTrainPath = selectedMicroPathsIterator.next();
                segment = microTrainPath.getMacroPathSegment();

                microTrainPathChangeListenerSupport.getProxy().onMicroTrainPathChanged(microTrainPath);
                // With HOME, allocation stops at the first home signal of a station other than the
                // target entry's.
                loadMicroTrainPath(time, SignalFunction.HOME, targetEntry);
            } else {
                logger.debug("{}:\u00A0{} - Train has to start, dispatcher will choose a MicroPath.", time, train);
                final Iterable<MicroTrainPath> availablePaths = MicroTrainPath.calculatePartialPathsForStartingTrain(microTrain,
                        microTrainPath.getInitialOccupiedEdges(), microTrainPath.getInitialReservedEdges(),
                        microTrainPath.getStartingEdgeOffset(), segment);

                // The dispatcher may be null here; a null is not a SimMicroAwareDispatcher, so
                // every calculated path is returned.
                final Iterable<? extends MicroTrainPath> selectedMicroPath = selectMicroPaths(dispatcher, time, currentTargetSignal, availablePaths, currentEntry);
                final Iterator<? extends MicroTrainPath> selectedMicroPathsIterator = selectedMicroPath.iterator();
                if (!selectedMicroPathsIterator.hasNext()) {
                    // Having no path is accepted only when the train's current entry is its
                    // destination.
                    Verify.verify(currentEntry.isDestination(), "Train %s, no micro path available, but the train is not at the destination", train);
                    return;
                }

                microTrainPath = selectedMicroPathsIterator.next();
                segment = microTrainPath.getMacroPathSegment();

                microTrainPathChangeListenerSupport.getProxy().onMicroTrainPathChanged(microTrainPath);
                loadMicroTrainPath(time, SignalFunction.HOME, currentEntry);
            }
        }
    }

    /**
     * True when a halt of the current micro path uses this exact signal object as its reference
     * and belongs to the given entry.
     */
    private boolean isHaltReferenceSignal(final StopSignal targetSignal, final MacroTrainActualPathEntry currentEntry) {
        for (final ExactHaltPosition halt : microTrainPath.getHalts()) {
            if (halt.getReferenceSignal() == targetSignal && currentEntry.matchesEntry(halt.getTrainPathEntry())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks forward from the given entry through getNextEntry, checking the first entry in any
     * case and stopping at null, at an entry on a station track or at a segment boundary; the
     * entry that ends the walk is not checked itself.
     */
    private boolean isAnyPendingEntryModified(final MacroTrainActualPathEntry currentEntry) {
        MacroTrainActualPathEntry pendingEntry = currentEntry;
        boolean pendingEntryModified = false;
        do {
            if (pendingEntry.isModified()) {
                pendingEntryModified = true;
                break;
            }
            pendingEntry = pendingEntry.getNextEntry();
        } while (pendingEntry != null && !pendingEntry.isAtStationTrack() && !pendingEntry.isSegmentBoundary());
        return pendingEntryModified;
    }

    /**
     * Example: a home signal of station A with an entry that stops at A gives EXIT, so routes run
     * through A up to its exit signal; if the train passes A, or the signal belongs to another
     * station, the result is HOME.
     */
    protected static SignalFunction calculateStopRouteAllocationAtSignalFunction(final StopSignal targetSignal, final MacroTrainActualPathEntry currentEntry) {
        // A train stopping at the station of the home signal allocates routes up to the exit signal,
        // otherwise up to the next home signal.
        return targetSignal.getFunction() == SignalFunction.HOME && targetSignal.getMacroStation() == currentEntry.getStation() &&
                currentEntry.isStop() ? SignalFunction.EXIT : SignalFunction.HOME;
    }

    /**
     * HOME stops at any home signal of another station. EXIT stops at an exit signal of another
     * station, at an exit signal of the entry's own station that is the reference of a pending
     * halt, or at a home signal of another station. Every other combination lets allocation
     * continue.
     */
    protected boolean isStopRouteAllocationAtSignal(final SignalFunction stopAt, final StopSignal endingSignal, final MacroTrainActualPathEntry currentEntry) {
        if (stopAt == SignalFunction.HOME) {
            if (endingSignal.getFunction() == stopAt && endingSignal.getMacroStation() != currentEntry.getStation()) {
                return true;
            }
        } else if (stopAt == SignalFunction.EXIT) {
            if (endingSignal.getFunction() == stopAt) {
                if (endingSignal.getMacroStation() != currentEntry.getStation()) {
                    return true;
                } else if (!currentEntry.isArrived()) {
                    return isHaltReferenceSignal(endingSignal, currentEntry);
                }
            } else if (endingSignal.getFunction() == SignalFunction.HOME && endingSignal.getMacroStation() != currentEntry.getStation()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only micro-aware dispatchers choose among micro paths; for other dispatchers, or null, every
     * candidate is returned in calculation order.
     */
    public Iterable<? extends MicroTrainPath> selectMicroPaths(final SimStationDispatcher dispatcher, final double time, final SimStopSignal currentTargetSignal,
                                                               final Iterable<MicroTrainPath> availablePaths, final MacroTrainActualPathEntry currentEntry) {
        if (dispatcher instanceof SimMicroAwareDispatcher) {
            final SimMicroAwareDispatcher microAwareDispatcher = (SimMicroAwareDispatcher) dispatcher;
            return microAwareDispatcher.chooseMicroPath(time, train, currentTargetSignal, availablePaths, currentEntry);
        } else {
            return availablePaths;
        }
    }

    /**
     * Returns the first pending entry at the station, or null when none matches.
     */
    private MacroTrainActualPathEntry getEntryAt(final MacroStation macroStation) {
        final Iterable<? extends MacroTrainActualPathEntry> pendingEntries = journal.getPendingEntries();
        return Iterables.find(pendingEntries, input -> input.matchesStation(macroStation), null);
    }

    /**
     * At a home signal, the station gets an entering event and the dispatcher picks alternatives
     * through trainEnteringStation; at an exit signal of an entry that is neither a pass nor a
     * segment boundary, it picks through trainLeavingStation. The current segment alone is
     * returned when the dispatcher gives back exactly the target entry object, the entry is
     * unmodified and no recalculation is required; otherwise each alternative becomes a segment.
     */
    private Iterable<MacroTrainPathSegment> calculatePreferredSegments(final MacroTrainActualPathEntry targetEntry, final SimStationDispatcher dispatcher, final double time, final SimStopSignal currentTargetSignal) {
        if (currentTargetSignal.isHomeSignal()) {
            factory.createEntityFor(targetEntry.getStation(), SimStation.class).onStationEvent(time, train, SimStation.EventType.TRAIN_ENTERING_STATION);
            train.lookup(SimEventsSink.class, t -> t.post(new SimTrainEnteringStationEvent(time, train, journal.getCurrentEntry(), currentTargetSignal, targetEntry)));
            final Iterable<? extends MacroTrainPathEntry> selectedAlternatives = dispatcher.trainEnteringStation(time, train, currentTargetSignal, targetEntry);
            // The alternative is compared by identity, so an equal but distinct entry still leads
            // to recalculation.
            if (dispatcher.isPathRecalculationRequiredOnDefaultEntry() || targetEntry.isModified() || Iterables.size(selectedAlternatives) != 1 || Iterables.getOnlyElement(selectedAlternatives) != targetEntry) {
                return Iterables.transform(selectedAlternatives, this::selectedAlternativeToSegment);
            } else {
                return Collections.singleton(segment);
            }
        } else if (!targetEntry.isSegmentBoundary() && !targetEntry.isPass()) {
            factory.createEntityFor(targetEntry.getStation(), SimStation.class).onStationEvent(time, train, SimStation.EventType.TRAIN_LEAVING_STATION);
            train.lookup(SimEventsSink.class, t -> t.post(new SimTrainLeavingStationEvent(time, train, journal.getCurrentEntry(), currentTargetSignal, targetEntry)));
            final Iterable<? extends MacroTrainPathEntry> selectedAlternatives = dispatcher.trainLeavingStation(time, train, currentTargetSignal, targetEntry);
            if (dispatcher.isPathRecalculationRequiredOnDefaultEntry() || targetEntry.isModified() || Iterables.size(selectedAlternatives) != 1 || Iterables.getOnlyElement(selectedAlternatives) != targetEntry) {
                return Iterables.transform(selectedAlternatives, this::selectedAlternativeToSegment);
            } else {
                return Collections.singleton(segment);
            }
        } else {
            // No branching decisions to take
            return Collections.singleton(segment);
        }
    }

    /**
     * Builds a segment from recent history plus the pending entries, with the first pending entry
     * at the alternative's station replaced by the alternative. Example: history back to boundary
     * S gives S, P; pending A, B with alternative A' at A's station gives S, P, A', B.
     */
    public MacroTrainPathSegment selectedAlternativeToSegment(final MacroTrainPathEntry selectedAlternative) {
        Verify.verify(selectedAlternative != null, "Dispatcher returned a <null> MacroTrainPathEntry");
        final List<MacroTrainPathEntry> entriesToNextStation = new ArrayList<>();
        // History is skipped when there is no previous entry, or when the current entry is both
        // arrived and a segment boundary.
        if (journal.getPreviousEntry() != null) {
            final MacroTrainActualPathEntry journalEntry = journal.getCurrentEntry();
            if (!journalEntry.isArrived() || !journalEntry.isSegmentBoundary()) {
                for (final MacroTrainActualPathEntry previousEntry : journal.getPreviousEntries()) {
                    // Each previous entry is inserted at the front, so the list reverses the order
                    // in which getPreviousEntries yields them, back to and including the latest
                    // segment boundary.
                    entriesToNextStation.add(0, previousEntry);
                    if (previousEntry.isSegmentBoundary()) {
                        break;
                    }
                }
            }
        }

        boolean alternativeAdded = false;
        for (final MacroTrainActualPathEntry expectedEntry : journal.getPendingEntries()) {
            if (!alternativeAdded && expectedEntry.matchesStation(selectedAlternative.getStation())) {
                entriesToNextStation.add(selectedAlternative);
                alternativeAdded = true;
            } else {
                entriesToNextStation.add(expectedEntry);
            }
        }

        return MacroTrainPath.segmentFromEdges(MacroTrainPath.edgesFromEntries(entriesToNextStation));
    }

    @Override
    protected void onRouteFreed(final MicroRoute freedRoute) {
        // Freed routes are kept so that later recalculations in fillAllocatedRoutes still see the
        // routes the train has already run.
        previousRoutes.add(freedRoute);
    }

    @Override
    public void onTrainSpawned(final double time) {
        // Only a micro-aware dispatcher at the origin station is told of the spawn, with the next
        // stop signal and the current journal entry.
        final MacroStation originStation = segment.getOriginStation();
        final SimStationDispatcher dispatcher = factory.createEntityFor(originStation, SimStationDispatcher.class);
        if (dispatcher instanceof SimMicroAwareDispatcher) {
            final SimMicroAwareDispatcher microDispatcher = (SimMicroAwareDispatcher) dispatcher;
            microDispatcher.trainSpawned(time, train, getNextStopSignal(), journal.getCurrentEntry());
        }
    }
}
