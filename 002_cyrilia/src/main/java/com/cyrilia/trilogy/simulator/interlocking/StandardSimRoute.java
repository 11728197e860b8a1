/*
 * Simulates one interlocking route as a state machine that moves between FREE, CONFLICT, RESERVED,
 * LOCKED and OCCUPIED. The route tracks its locking sections, release sections, overlap and
 * required switch positions, and it registers itself as a listener on each of them. Counters of
 * sections locked by other trains, sections locked by the owner and switches locked in the wrong
 * position decide between FREE and CONFLICT whenever one of those listener callbacks fires.
 * reserve locks everything for one train and schedules the move to LOCKED after the reserve time.
 * Releasing happens through the owner's section unlocks or through the forceRelease methods, which
 * clear the owner and then derive FREE or CONFLICT again from the counters.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterators;
import com.google.common.collect.PeekingIterator;
import com.google.common.collect.Streams;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.micro.SwitchPosition;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlap;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlapReleaseTrigger;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.drivingpolicy.DrivingPolicies;
import com.cyrilia.trilogy.regulations.signalling.RouteEntryAspectType;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingSignal;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.events.TrainWarningEvent;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SwitchSimVertex;
import com.cyrilia.trilogy.simulator.interlocking.events.SimRouteReservedEvent;
import com.cyrilia.trilogy.simulator.scheduler.Cancellable;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.NextAllocatedRouteSupplier;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.SimTrainReservation;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandardSimRoute extends AbstractSimRoute implements SimRoute,
        SimLockingSection.SimLockingSectionListener,
        SimRouteOverlap.SimRouteOverlapListener,
        SwitchSimVertex.SimSwitchListener {
    protected static final Logger logger = LoggerFactory.getLogger(StandardSimRoute.class);

    /**
     * Held in a LinkedHashSet because several route edges can map to the same locking section;
     * duplicates are dropped while the edge order is kept.
     */
    protected final Collection<SimLockingSection> lockingSections;
    /**
     * Number of this route's sections locked by trains other than the owner; any nonzero value
     * keeps the route in CONFLICT.
     */
    protected int conflictingLockingSectionsCount = 0;
    /**
     * Number of this route's sections locked by the owner; when it drops back to zero through
     * unlocks, the route releases itself.
     */
    protected int reservedLockingSectionsCount = 0;
    /**
     * Number of this route's switches that are locked in a position other than the one the route
     * requires.
     */
    protected int lockedOppositeSwitchesCount = 0;
    protected final List<SimReleaseSection> releaseSections;
    protected final SimRouteOverlap overlap;
    /**
     * Required position for each switch of the route; also used to check whether a locked or
     * unlocked switch event concerns an opposite position.
     */
    protected final Map<SwitchSimVertex, SwitchPosition> switchPositions = new LinkedHashMap<>();
    /**
     * Train holding the route from reserve until release, or null when the route is not held.
     */
    protected SimTrain owner;
    /**
     * Delay between reservation and locking. It is 0 when initialize finds the route FREE, or
     * after a fleeting route has locked, and it is reset to the route's effective reserve time
     * whenever the route falls into CONFLICT.
     */
    protected int actualReserveTime;
    /**
     * Cleared on every reserve; when set, hasNextRoute answers true without asking the owner's
     * allocation.
     */
    protected boolean nextRouteReserved;
    protected static final String UNKNOWN_CONFLICT = "Unknown conflict";
    /**
     * Handle of the scheduled RESERVED-to-LOCKED transition, kept so a forced release can cancel
     * it; null when no lock is pending.
     */
    private Cancellable pendingLock;

    public StandardSimRoute(MicroRoute route, SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink) {
        // Passes a null DrivingPolicies through to the full constructor.
        this(route, factory, scheduler, eventsSink, null);
    }

    public StandardSimRoute(MicroRoute route, SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink, DrivingPolicies drivingPolicies) {
        // Uses the overlap that the route itself declares.
        this(route, route.getOverlap(), factory, scheduler, eventsSink, drivingPolicies);
    }

    /**
     * Protected so that a caller can supply an overlap other than route.getOverlap().
     */
    protected StandardSimRoute(MicroRoute route, MicroRouteOverlap overlap, SimEntityFactory factory, Scheduler scheduler, SimEventsSink eventsSink, DrivingPolicies drivingPolicies) {
        super(route, factory, scheduler, eventsSink, drivingPolicies);
        this.overlap = factory.createEntityFor(overlap, SimRouteOverlap.class);
        this.overlap.addSimRouteOverlapListener(this);

        this.lockingSections = Streams.stream(route.getRouteEdges())
                .map(factory.createTransform(SimLockingSection.class))
                .distinct()
                .collect(Collectors.toCollection(LinkedHashSet::new));

        // Sections that are already locked when the route is built count as conflicts, so
        // initialize can pick CONFLICT.
        for (SimLockingSection lockingSection : this.lockingSections) {
            if (lockingSection.isLocked())
                this.conflictingLockingSectionsCount++;
            lockingSection.addLockingSectionListener(this);
        }

        // One release section per release group, kept in the route's group order.
        this.releaseSections = route.getReleaseGroups().stream().map(factory.createTransform(SimReleaseSection.class))
                .collect(Collectors.toList());

        this.actualReserveTime = route.getEffectiveReserveTime();

        for (Entry<Vertex, SwitchPosition> entry : route.getSwitchPositions().entrySet()) {
            Vertex vertex = entry.getKey();
            SwitchPosition switchPosition = entry.getValue();
            SwitchSimVertex switchVertex = factory.createEntityFor(vertex, SwitchSimVertex.class);
            this.switchPositions.put(switchVertex, switchPosition);
            switchVertex.addSimSwitchListener(this);
            // Switches already locked against the required position are counted here, in the same
            // way locked sections are counted above.
            if (switchVertex.isLocked() && switchVertex.getSwitchPosition() != switchPosition)
                this.lockedOppositeSwitchesCount++;
        }
    }

    @Override
    public void initialize() {
        // The route starts FREE only with no locked sections, no opposite-locked switches and a
        // lockable overlap.
        State initialState = this.conflictingLockingSectionsCount == 0 && this.lockedOppositeSwitchesCount == 0 && this.overlap.canBeLocked()
                ? State.FREE
                : State.CONFLICT;

        this.setInitialState(scheduler.getCurrentEventTime(), initialState);

        // A route that starts FREE locks with no delay on its first reservation, while a
        // conflicted one waits the full effective reserve time.
        this.actualReserveTime = (initialState == State.FREE) ? 0 : route.getEffectiveReserveTime();
    }

    @Override
    public Stream<SimLockingSection> getReservedLockingSections(SimTrain train) {
        // Only sections whose lock belongs to the given train are returned, so for a route shared
        // with an overlap this can be a subset.
        return this.lockingSections.stream()
                .filter(t -> t.isLockedBy(train));
    }

    @Override
    public boolean isReservedTo(SimTrain train) {
        return this.owner == train;
    }

    @Override
    public boolean isLockedBy(SimTrain train) {
        // RESERVED alone does not count as locked; the lock comes only after the scheduled
        // transition in reserve.
        return this.owner == train && (this.hasState(State.LOCKED) || this.hasState(State.OCCUPIED));
    }

    @Override
    public boolean canBeReservedTo(double time, SimTrain train, SimRoute previousRoute, PeekingIterator<SimRoute> nextRoutes) {
        // First, every section and the overlap must accept this train at this time, whatever the
        // route state is.
        for (SimLockingSection lockingSection : this.lockingSections) {
            if (!lockingSection.canBeLocked(time, train))
                return false;
        }
        if (!this.overlap.canBeLocked(time, train))
            return false;
        // The owner may reserve again, and a FREE route needs no further check.
        if (this.owner == train || this.hasState(State.FREE)) {
            return true;
        }
        // RESERVED, LOCKED or OCCUPIED by another train rules out reservation.
        if (!this.hasState(State.CONFLICT)) {
            return false;
        }
        // CONFLICT is still acceptable when all the locks come from this same train, for example
        // sections held through the overlap of its own previous route, and no switch is locked in
        // the wrong position.
        for (SimLockingSection lockingSection : this.lockingSections) {
            if (lockingSection.isLocked() && !lockingSection.isLockedBy(train))
                return false;
        }
        for (Entry<SwitchSimVertex, SwitchPosition> entry : this.switchPositions.entrySet()) {
            SwitchSimVertex switchVertex = entry.getKey();
            SwitchPosition switchPosition = entry.getValue();
            if (switchVertex.isLocked() && switchVertex.getSwitchPosition() != switchPosition)
                return false;
        }
        return true;
    }

    @Override
    public boolean canBeAssignedTo(SimTrain train) {
        // Returns false as soon as any section is assigned to a different train; sections with no
        // assignee or assigned to this train pass.
        for (SimLockingSection lockingSection : this.lockingSections) {
            if (lockingSection.isAssigned() && !lockingSection.isAssignedTo(train))
                return false;
        }
        return true;
    }

    @Override
    public void nextRouteReserved(double time, SimRoute nextRoute, SimTrain train) {
        super.nextRouteReserved(time, nextRoute, train);
    }

    @Override
    public boolean hasNextRoute(double time) {
        // A route with no owner has no train to look ahead for.
        if (this.owner == null)
            return false;
        if (this.nextRouteReserved)
            return true;
        // Otherwise asks the owner's route allocation whether any route is allocated from this
        // route's target signal onward.
        return owner.lookup(NextAllocatedRouteSupplier.class).getNextAllocatedRoutes(time, getTargetSignal()).hasNext();
    }

    @Override
    public boolean isInConflictWithIncompatibleRoutes() {
        // True when some train locking a section of this route does not hold an outgoing route
        // from the same starting signal. Example: sections locked by trains A and B, where A holds
        // a route leaving this signal and B holds none, leave B in the set, so the result is true.
        if (hasState(State.CONFLICT)) {
            Set<SimTrain> conflicitingTrains = new LinkedHashSet<>();
            for (SimLockingSection lockingSection : this.lockingSections) {
                if (lockingSection.isLocked())
                    conflicitingTrains.add(lockingSection.getOwner());
            }
            for (SimRoute outgoingRoute : getStartingSignal().getOutgoingRoutes()) {
                for (SimTrain conflictingTrain : conflicitingTrains) {
                    if (outgoingRoute.isReservedTo(conflictingTrain)) {
                        // Each outgoing route accounts for at most one conflicting train; the
                        // break right after the removal also keeps the set iteration from
                        // continuing after the change.
                        conflicitingTrains.remove(conflictingTrain);
                        break;
                    }
                }
                if (conflicitingTrains.isEmpty())
                    break;
            }
            return !conflicitingTrains.isEmpty();
        }
        return false;
    }

    @Override
    public void assign(double time, SimTrain assignee) {
        // Assignment is placed on every locking section and is separate from reservation;
        // canBeAssignedTo and getExtendedState read it back.
        for (SimLockingSection lockingSection : this.lockingSections) {
            lockingSection.assignTo(time, assignee);
        }
    }

    @Override
    public String getExtendedState() {
        return getExtendedState(null);
    }

    @Override
    public String getExtendedState(SimTrain askingTrain) {
        // Builds a readable reason for the current state; when an asking train is given, its own
        // locks and assignments are not counted as conflicts.
        Set<SimTrain> conflictingTrains;
        switch (getState()) {
            case CONFLICT:
                conflictingTrains = new HashSet<>();
                for (SimLockingSection lockingSection : this.lockingSections) {
                    // A section locked by another train counts its lock owner, and the continue
                    // skips that section's assignee so each section adds at most one train.
                    if (lockingSection.isLocked() && (askingTrain == null || !lockingSection.isLockedBy(askingTrain))) {
                        conflictingTrains.add(lockingSection.getOwner());
                        continue;
                    }
                    if (lockingSection.isAssigned() && (askingTrain == null || !lockingSection.isAssignedTo(askingTrain))) {
                        conflictingTrains.add(lockingSection.getAssignee());
                    }
                }
                // An unusable overlap takes priority over any train-based message.
                if (!this.overlap.canBeLocked())
                    return "Overlap unavailable";
                // With exactly one conflicting train, a switch locked in the wrong position makes
                // it a real conflict; otherwise the route is only waiting on that train.
                if (conflictingTrains.size() == 1) {
                    SimTrain conflictingTrain = conflictingTrains.iterator().next();
                    for (Entry<SwitchSimVertex, SwitchPosition> entry : this.switchPositions.entrySet()) {
                        SwitchSimVertex switchVertex = entry.getKey();
                        SwitchPosition switchPosition = entry.getValue();
                        if (switchVertex.isLocked() && switchVertex.getSwitchPosition() != switchPosition)
                            return "In conflict with train " + conflictingTrain.getTrainNumber();
                    }
                    return "Available to " + conflictingTrain.getTrainNumber();
                } else if (conflictingTrains.isEmpty()) {
                    for (Entry<SwitchSimVertex, SwitchPosition> entry : this.switchPositions.entrySet()) {
                        SwitchSimVertex switchVertex = entry.getKey();
                        SwitchPosition switchPosition = entry.getValue();
                        if (switchVertex.isLocked() && switchVertex.getSwitchPosition() != switchPosition)
                            return "Switch " + switchVertex.toString() + " locked opposite by " + switchVertex.getOwnerTrainNumber();
                    }
                    return UNKNOWN_CONFLICT;
                } else {
                    // Train numbers are sorted as strings, so trains "7" and "12" are listed as
                    // "12, 7".
                    return "In conflict with train " + conflictingTrains.stream()
                            .map(Train::getTrainNumber)
                            .sorted()
                            .collect(Collectors.joining(", "));
                }
            case OCCUPIED:
                return "Occupied by " + this.owner;
            case RESERVED:
                return "Reserved by " + this.owner;
            case LOCKED:
                return "Locked by " + this.owner;
            case FREE:
                // TreeSet both removes duplicate assignees and sorts their numbers for the
                // message.
                Set<String> conflictingTrainNumbers = new TreeSet<>();
                for (SimLockingSection lockingSection : this.lockingSections) {
                    if (lockingSection.isAssigned() && (askingTrain == null || !lockingSection.isAssignedTo(askingTrain))) {
                        conflictingTrainNumbers.add(lockingSection.getAssignee().getTrainNumber());
                    }
                }
                if (conflictingTrainNumbers.isEmpty())
                    return "Free";
                else {
                    return "Assigned to train(s) " + String.join(", ", conflictingTrainNumbers);
                }
        }
        // Reached only for a state that no case above handles.
        return "";
    }

    @Override
    public final void reserve(double time, SimTrain train, SimRoute previousRoute, PeekingIterator<SimRoute> nextroutes) {
        logger.info("{}: Reserving route {} for train {}", time, this, train);
        Preconditions.checkArgument(train != null);
        // A route has at most one owner; reserving an owned route is an error even for the same
        // train.
        Preconditions.checkState(this.owner == null, "Route %s cannot be reserved to train %s, already assigned to train %s", this, train, this.owner);
        // Reservability is checked again here with an empty iterator in place of the caller's next
        // routes.
        Preconditions.checkState(this.canBeReservedTo(time, train, previousRoute, Iterators.peekingIterator(Collections.emptyIterator())), "Route %s cannot be reserved to train %s, invariant violation.", this, train);
        // The owner must be set before doReserve, so that the locked callbacks fired by locking
        // the sections see this train as the owner and count into reservedLockingSectionsCount.
        this.owner = train;
        this.nextRouteReserved = false;
        // Posting the reserved event through the train's event sink yields an extra delay before
        // locking, with 0 passed as the fallback.
        final double delay = train.lookupApply(SimEventsSink.class, t -> t.post(new SimRouteReservedEvent(time, train, this)), 0D);
        this.doReserve(time, train, previousRoute, nextroutes);
        // Once the train holds this route, it drops the overlap it held past the end of the
        // previous route.
        if (previousRoute != null)
            previousRoute.forceReleaseOverlap(time, train);
        // Distance by which the train's reservation start moves forward: this route's length minus
        // the part it shares with the previous route, plus the distance to the release point.
        // Example: length 800, overlap with the previous route 50 and release point at 20 give 800
        // - 50 + 20 = 770 m.
        final double reservationStartAdvance = this.getLength()
                - (previousRoute == null ? 0 : previousRoute.getOverlappingLength(this))
                + route.getDistanceToReleasePoint();
        train.lookup(SimTrainReservation.class, r -> r.incrementStart(time, reservationStartAdvance));
        logger.debug("{}: {} - Reservation Start + {} meters", time, train, reservationStartAdvance);
        // The lock fires after the event delay plus the current reserve time; forceRelease and
        // forceReleaseAhead cancel it through pendingLock, so it never runs on a released route.
        pendingLock = scheduler.schedule(time + delay + actualReserveTime, train, (actualTime) -> {
            logger.info("{}: Route locked {} for train {} at time {}", actualTime, this, train, actualTime);
            this.checkState(State.RESERVED);
            this.changeState(actualTime, State.LOCKED, train);
            // For a fleeting route the next reservation locks immediately.
            if (route.isAllowFleeting())
                actualReserveTime = 0;
            pendingLock = null;
        });
    }

    /**
     * Runs with owner already set; takes the sections, overlap and release sections for the train
     * and enters RESERVED.
     */
    protected void doReserve(double time, SimTrain train, SimRoute previousRoute, PeekingIterator<SimRoute> nextroutes) {
        // Sections counted as conflicting can only belong to this train at this point, since
        // canBeReservedTo rejected locks by any other train; they become reserved sections so the
        // counters stay balanced when they are later unlocked.
        if (this.conflictingLockingSectionsCount > 0) {
            logger.debug("{}: {} locking section(s) of route {} were already locked by train {}, due to the overlap of a previously reserved route",
                    time, this.conflictingLockingSectionsCount, this, train);
            this.reservedLockingSectionsCount = this.conflictingLockingSectionsCount;
            this.conflictingLockingSectionsCount = 0;
        }

        // Overlap, sections and release sections are reserved before the state change, so the
        // route is fully held by the time it reports RESERVED.
        this.overlap.onRouteReserved(time, train);
        for (SimLockingSection lockingSection : this.lockingSections) {
            lockingSection.lock(time, train);
        }
        for (SimReleaseSection releaseSection : this.releaseSections) {
            releaseSection.onRouteReserved(time, train);
        }
        this.changeState(time, State.RESERVED, train);

    }

    @Override
    public void occupy(double time, SimTrain train) {
        Preconditions.checkArgument(train != null);
        // A train may occupy the route only after the scheduled lock has moved it to LOCKED.
        this.checkState(State.LOCKED);
        Preconditions.checkState(this.owner == train);
        this.changeState(time, State.OCCUPIED, train);
    }

    @Override
    public void forceRelease(double time, SimTrain train, boolean changeState) {
        Preconditions.checkArgument(train != null);
        // Calls from a train that does not own the route are ignored rather than treated as
        // errors.
        if (this.owner == null || this.owner != train)
            return;

        Preconditions.checkState(this.owner == train);
        this.checkState(State.RESERVED, State.LOCKED, State.OCCUPIED);
        // Cancelling the pending lock prevents a later RESERVED-to-LOCKED transition on a route
        // that is no longer held.
        if (this.pendingLock != null) {
            this.pendingLock.cancel();
            this.pendingLock = null;
        }
        for (SimReleaseSection releaseSection : this.releaseSections) {
            if (releaseSection.isReservedTo(train))
                releaseSection.forceRelease(time, train);
        }
        if (this.overlap.isReservedTo(train)) {
            this.overlap.forceRelease(time, train);
        }
        // With changeState false, only the release sections and the overlap are freed, and owner,
        // counters and state stay as they are.
        if (changeState) {
            this.owner = null;
            // Sections still locked by the former owner now count as conflicts; their later
            // unlocked callbacks find no matching owner and decrement the conflicting count
            // instead.
            this.conflictingLockingSectionsCount += this.reservedLockingSectionsCount;
            this.reservedLockingSectionsCount = 0;

            // Any remaining blocker yields CONFLICT with the full reserve time restored; otherwise
            // the route becomes FREE.
            if (this.conflictingLockingSectionsCount != 0 || this.lockedOppositeSwitchesCount != 0 || !this.overlap.canBeLocked()) {
                this.changeState(time, State.CONFLICT, train);
                this.actualReserveTime = route.getEffectiveReserveTime();
            } else {
                this.changeState(time, State.FREE, train);
            }
        }
    }

    @Override
    public void forceReleaseAhead(double time, SimTrain train, SimRoute previousRoute) {
        Preconditions.checkArgument(train != null);
        if (this.owner == null || this.owner != train)
            return;

        Preconditions.checkState(this.owner == train);
        this.checkState(State.RESERVED, State.LOCKED, State.OCCUPIED);
        if (this.pendingLock != null) {
            this.pendingLock.cancel();
            this.pendingLock = null;
        }
        for (SimReleaseSection releaseSection : this.releaseSections) {
            if (releaseSection.isReservedTo(train))
                releaseSection.forceReleaseAhead(time, train);
        }
        if (this.overlap.isReservedTo(train)) {
            this.overlap.forceRelease(time, train);
        }

        {
            this.owner = null;
            this.conflictingLockingSectionsCount += this.reservedLockingSectionsCount;
            this.reservedLockingSectionsCount = 0;

            if (this.conflictingLockingSectionsCount != 0 || this.lockedOppositeSwitchesCount != 0 || !this.overlap.canBeLocked()) {
                this.changeState(time, State.CONFLICT, train);
                this.actualReserveTime = route.getEffectiveReserveTime();
            } else {
                this.changeState(time, State.FREE, train);
            }
        }
    }

    @Override
    public void forceReleaseOverlap(double time, SimTrain train) {
        Preconditions.checkArgument(train != null);
        if (this.owner == null || this.owner != train)
            return;
        if (this.overlap.isReservedTo(train)) {
            this.overlap.forceRelease(time, train);
        }
    }

    @Override
    public void trainStopped(double time, SimTrain train) {
        super.trainStopped(time, train);
        // With the TRAIN_STOP trigger, the overlap is freed a fixed time after the owner stops,
        // and only if the owner still holds it when the stop happens.
        if (route.getOverlapReleaseTrigger() == MicroRouteOverlapReleaseTrigger.TRAIN_STOP) {
            if (this.owner != train)
                return;
            if (!this.overlap.isReservedTo(train))
                return;
            // Owner and overlap are checked again when the timer fires, since the route may have
            // been released or reserved to another train in between.
            scheduler.schedule(time + route.getOverlapReleaseTime(), train, (actualTime) -> {
                if (this.owner != train)
                    return;
                if (!this.overlap.isReservedTo(train))
                    return;
                this.overlap.forceRelease(actualTime, train);
            });
        } else if (route.getOverlapReleaseTrigger() == MicroRouteOverlapReleaseTrigger.FIRST_RELEASE_GROUP) {
            // With the FIRST_RELEASE_GROUP trigger, the timer is set on every stop; if the owner
            // still holds the overlap when it fires, the overlap is freed anyway and a train
            // warning is posted.
            scheduler.schedule(time + route.getOverlapReleaseTime(), train, (actualTime) -> {
                if (this.owner != train)
                    return;
                if (!this.overlap.isReservedTo(train))
                    return;
                this.overlap.forceRelease(actualTime, train);
                train.lookup(SimEventsSink.class, s -> s.post(new TrainWarningEvent(train, actualTime, "Train %s failed to release the first release group of route %s. ", train, this)));
            });
        }
    }

    @Override
    public void locked(SimLockingSection self, double time, SimTrain train) {
        // A section locked by the owner is counted as reserved and does not affect the state.
        if (train == this.owner) {
            this.reservedLockingSectionsCount++;
        } else {
            this.checkState(State.FREE, State.CONFLICT, State.OCCUPIED);
            // Only the first foreign lock, with no reserved sections, switches the route to
            // CONFLICT; further locks re-apply the current state with no train, and this is
            // skipped while OCCUPIED.
            if (this.conflictingLockingSectionsCount++ == 0 && this.reservedLockingSectionsCount == 0) {
                this.changeState(time, State.CONFLICT, train);
                this.actualReserveTime = route.getEffectiveReserveTime();
            } else {
                if (this.getState() != State.OCCUPIED)
                    this.changeState(time, this.getState(), null);
            }
        }
    }

    @Override
    public void unlocked(SimLockingSection self, double time, SimTrain train) {
        if (train == this.owner) {
            // When the owner has unlocked the last of its sections, the route is released: the
            // owner is cleared and FREE or CONFLICT is chosen from the remaining counters.
            if (--this.reservedLockingSectionsCount == 0) {
                this.owner = null;
                if (this.conflictingLockingSectionsCount == 0 && this.overlap.canBeLocked() && this.lockedOppositeSwitchesCount == 0) {
                    this.changeState(time, State.FREE, train);
                } else {
                    this.changeState(time, State.CONFLICT, train);
                    this.actualReserveTime = route.getEffectiveReserveTime();
                }
            }
        } else {
            // A foreign unlock can only clear a conflict that was counted; with a zero count the
            // event is logged and ignored so the counter never goes negative.
            if (this.conflictingLockingSectionsCount > 0) {
                this.checkState(State.FREE, State.CONFLICT, State.OCCUPIED);
                // FREE requires every counter at zero and a lockable overlap; otherwise CONFLICT
                // is kept while foreign locks remain, and the current state is re-applied if they
                // do not.
                if (--this.conflictingLockingSectionsCount == 0 && this.reservedLockingSectionsCount == 0
                        && this.lockedOppositeSwitchesCount == 0 && this.overlap.canBeLocked()) {
                    this.changeState(time, State.FREE, train);
                } else {
                    if (this.getState() != State.OCCUPIED)
                        this.changeState(time, this.conflictingLockingSectionsCount > 0 ? State.CONFLICT : this.getState(), null);
                }
            } else {
                logger.warn("Train {} released locking section {} but route {} has no conflicting locking sections and is not locked by that train, but by train {}",
                        train, self, this, this.owner);
            }
        }
    }

    @Override
    public void locked(SwitchSimVertex self, double time, SimTrain train) {
        // Only a lock in a position other than the required one matters; a switch locked in the
        // required position does not block the route.
        if (self.getSwitchPosition() != this.switchPositions.get(self)) {
            // The count can never exceed the number of switches the route has.
            Preconditions.checkState(this.lockedOppositeSwitchesCount < this.switchPositions.size(), "Route %s, too many switches locked: %s", this, self);
            // Only the first opposite lock moves a FREE route to CONFLICT; a route already
            // conflicted or held keeps its state.
            if (this.lockedOppositeSwitchesCount++ == 0 && this.hasState(State.FREE)) {
                this.changeState(time, State.CONFLICT, train);
                this.actualReserveTime = route.getEffectiveReserveTime();
            }
        }
    }

    @Override
    public void unlocked(SwitchSimVertex self, double time, SimTrain train) {
        // The same position test as in locked is applied, so only a switch counted as opposite is
        // uncounted here.
        if (self.getSwitchPosition() != this.switchPositions.get(self)) {
            Preconditions.checkState(this.lockedOppositeSwitchesCount > 0, "Route %s, expecting switch locked: %s", this, self);
            // Only the last counted blocker clearing frees the route.
            if (--this.lockedOppositeSwitchesCount == 0 && this.conflictingLockingSectionsCount == 0 && this.reservedLockingSectionsCount == 0 && this.overlap.canBeLocked()) {
                this.changeState(time, State.FREE, train);
            }
        }
    }

    @Override
    public void available(SimRouteOverlap overlap, double time, SimTrain reservedBy) {
        // Once the overlap becomes usable again, the route is FREE if no section or switch blocks
        // it; otherwise the current state is re-applied without a train, except while OCCUPIED.
        if (this.conflictingLockingSectionsCount == 0 && this.reservedLockingSectionsCount == 0 && this.lockedOppositeSwitchesCount == 0) {
            this.changeState(time, State.FREE);
        } else {
            if (this.getState() != State.OCCUPIED)
                this.changeState(time, this.getState(), null);
        }
    }

    @Override
    public void unavailable(SimRouteOverlap overlap, double time, SimTrain reservedBy) {
        // An overlap taken by another train moves the route to CONFLICT, but only when nothing
        // else already blocks it; the owner's own use of the overlap is ignored.
        if (this.conflictingLockingSectionsCount == 0 && this.reservedLockingSectionsCount == 0 && this.lockedOppositeSwitchesCount == 0 && reservedBy != this.owner) {
            this.changeState(time, State.CONFLICT, reservedBy);
        }
    }

    @Override
    public SignalAspect calculateSignalAspect(SignallingSignal signal, SignalAspect nextSignalAspect) {
        Preconditions.checkArgument(signal != null);
        Preconditions.checkArgument(nextSignalAspect != null);
        SignallingSystem signallingSystem = route.getSignallingSystem();
        try {
            // The aspect depends on this route's signalling route, the current entry aspect type
            // and the aspect of the next signal.
            return signallingSystem.getSignalAspect(signal, getSignallingRoute(), getCurrentEntryAspectType(), nextSignalAspect);
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException from the signalling system is thrown again with the
            // route name appended to its message.
            throw new IllegalArgumentException(ex.getMessage() +  " route " + route.getName());
        }
    }

    @Override
    public SignalAspect calculateProceedSignalAspect(SignallingSignal signal, SignalAspect nextSignalAspect) {
        SignallingSystem signallingSystem = route.getSignallingSystem();
        // Same lookup as calculateSignalAspect but always with PROCEED, whatever
        // getCurrentEntryAspectType returns.
        return signallingSystem.getSignalAspect(signal, getSignallingRoute(), RouteEntryAspectType.PROCEED, nextSignalAspect);
    }

    /**
     * Protected and not final, so a subclass can supply a different entry aspect type for
     * calculateSignalAspect.
     */
    protected RouteEntryAspectType getCurrentEntryAspectType() {
        return RouteEntryAspectType.PROCEED;
    }

    @Override
    public SignalAspect getBestAspect() {
        // The best aspect is the first aspect of the signalling system's proceed sequence for this
        // route.
        SignallingRoute signallingRoute = getSignallingRoute();
        SignallingSystem signallingSystem = getSignallingSystem();
        return signallingSystem.getSequenceForProceed(signallingRoute).getFirstAspect();
    }

}
