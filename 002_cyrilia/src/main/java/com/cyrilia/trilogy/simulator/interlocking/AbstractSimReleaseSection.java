/*
 * Models a release section, a group of track edges whose total length is held for one train at a
 * time, together with the switches that must be set while it is held. onRouteReserved takes
 * ownership and moves each switch to its required position. release schedules a delayed
 * forceRelease through the scheduler. forceRelease and forceReleaseAhead clear the owner at once,
 * shift the train's reservation by the section length, call the onRouteReleased hook, optionally
 * reset switches and unlock the locking sections the train still holds. The owner field is the
 * state every method checks, so a section must be reserved before it can be force released.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

import com.cyrilia.trilogy.micro.SwitchPosition;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SwitchSimVertex;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.SimTrainReservation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractSimReleaseSection implements SimReleaseSection {
    private static final Logger logger = LoggerFactory.getLogger(StandardSimReleaseSection.class);

    protected final String name;
    /**
     * When true, every switch in switchPositions is reset on release; the value comes from the
     * constructor's fleeting argument.
     */
    protected final boolean resetSwitchesPosition;
    /**
     * Delay added to the time passed to release before the scheduled forceRelease runs.
     */
    protected final double releaseTime;
    /**
     * Computed once from the edges and used both as the reservation length and as the amount the
     * train's reservation is shifted on release.
     */
    protected final double length;
    protected final Collection<SimLockingSection> lockingSections;
    /**
     * A LinkedHashMap keeps switches in the order the constructor's map yielded them, so they are
     * set and reset in that same order.
     */
    protected final Map<SwitchSimVertex, SwitchPosition> switchPositions = new LinkedHashMap<>();
    protected final Scheduler scheduler;

    /**
     * Train holding the section, or null when free; at most one train owns it at a time.
     */
    protected SimTrain owner;

    protected AbstractSimReleaseSection(String name, boolean fleeting, Set<Edge> edges,
                                        Map<Vertex, SwitchPosition> switchPositions, double releaseTime, SimEntityFactory factory, Scheduler scheduler) {
        // Edges must be a non-empty set and factory non-null; switchPositions is iterated below,
        // so it must be non-null as well.
        checkArgument(edges != null);
        checkArgument(!edges.isEmpty());
        checkArgument(factory != null);

        this.name = name;
        this.resetSwitchesPosition = fleeting;
        this.scheduler = scheduler;

        this.releaseTime = releaseTime;
        // Example: two edges of lengths 120 and 80 give a length of 200.
        this.length = edges.stream().mapToDouble(Edge::getLength).sum();

        // Each edge is mapped by the factory to its locking section, and distinct() drops repeats
        // when several edges map to the same section, so each section is unlocked at most once per
        // release.
        lockingSections = edges.stream()
            .map(factory.createTransform(SimLockingSection.class))
            .distinct()
            .collect(Collectors.toList());

        for (Entry<Vertex, SwitchPosition> entry : switchPositions.entrySet()) {
            Vertex vertex = entry.getKey();
            SwitchPosition switchPosition = entry.getValue();
            // Model vertices are replaced by their simulator switch entities, which are what gets
            // locked and moved.
            SwitchSimVertex switchVertex = factory.createEntityFor(vertex, SwitchSimVertex.class);
            this.switchPositions.put(switchVertex, switchPosition);
        }
    }

    @Override
    public double getReservationLength() {
        return length;
    }

    @Override
    public boolean isReservedTo(SimTrain train) {
        checkArgument(train != null);
        return train == owner;
    }

    @Override
    public boolean isReserved() {
        return owner != null;
    }

    @Override
    public void onRouteReserved(double time, SimTrain train) {
        // Reserving an owned section throws IllegalStateException, even for the current owner.
        checkState(owner == null, "Release section " + this + " reserved by " + train + " when already reserved to " + owner);

        owner = train;
        // The owner is assigned before switches are set, so the section already reads as reserved
        // while they move.
        setSwitchPositions(train, time, this + " reserved for train " + train);
    }

    @Override
    public void release(double time, SimTrain train) {
        logger.debug("Train {} releasing section {} in {} seconds", train, this, releaseTime);

        // the release section is free or the train is the owner
        checkArgument(train != null);
        // A free section is accepted and then nothing is scheduled; only a section owned by
        // another train fails.
        checkState(owner == null || owner == train, "Train %s is not the owner of %s", train, this);
        if (owner == train) {
            // Example: release at time 100 with releaseTime 5 runs the callback at 105. Ownership
            // is checked again when it runs, because forceRelease may already have freed the
            // section, and another train may have reserved it since.
            scheduler.schedule(time + releaseTime, train, cTime -> {
                logger.debug("Train {} releasing section {} now, current owner is {}", train, this, owner);
                if (owner == train) {
                    forceRelease(cTime, train);
                }
            });
        }
    }

    @Override
    public void forceRelease(double time, SimTrain train) {
        // the train must be the owner
        checkArgument(train != null);
        checkState(owner == train, "Train %s is not the owner of %s", train, this);

        // The owner is cleared before the hook and switch reset run, so isReserved already returns
        // false inside them.
        owner = null;
        logger.debug(toString() + " Unlocked by train " + train);

        logger.debug("{}: {} - Reservation End + {} meters", time, train, getReservationLength());
        // Moves the end of the train's reservation forward by the section length.
        train.lookup(SimTrainReservation.class, trainReservation -> trainReservation.incrementEnd(time, getReservationLength()));

        onRouteReleased(time, train);

        resetSwitchPositions(train, time, this + " released by train " + train);

        // unlocks the locking sections still locked by the train
        for (SimLockingSection lockingSection : lockingSections) {
            // Only sections still locked by this train are unlocked; sections already unlocked or
            // locked by another train are left alone.
            if (lockingSection.isLockedBy(train)) {
                logger.debug("Unlocking Locking section {} for train {}", lockingSection, train);
                lockingSection.unlock(time, train);
                logger.debug("Locking section {} unlocked for train {}", lockingSection, train);
            } else {
                logger.debug("Locking section {} not locked for train {}", lockingSection, train);
            }
        }
    }

    @Override
    public void forceReleaseAhead(double time, SimTrain train) {
        // the train must be the owner
        checkArgument(train != null);
        checkState(owner == train, "Train %s is not the owner of %s", train, this);

        owner = null;
        logger.debug(toString() + " Unlocked by train " + train);

        logger.debug("{}: {} - Reservation End + {} meters", time, train, getReservationLength());
        // Unlike forceRelease, this takes the section length off the start of the train's
        // reservation instead of moving its end.
        train.lookup(SimTrainReservation.class, trainReservation -> trainReservation.decrementStart(time, getReservationLength()));

        onRouteReleased(time, train);

        resetSwitchPositions(train, time, this + " released by train " + train);

        // unlocks the locking sections still locked by the train
        for (SimLockingSection lockingSection : lockingSections) {
            if (lockingSection.isLockedBy(train)) {
                logger.debug("Unlocking Locking section {} for train {}", lockingSection, train);
                lockingSection.unlock(time, train);
                logger.debug("Locking section {} unlocked for train {}", lockingSection, train);
            } else {
                logger.debug("Locking section {} not locked for train {}", lockingSection, train);
            }
        }
    }

    private void resetSwitchPositions(SimTrain train, double time, String reason) {
        if (resetSwitchesPosition) {
            for (Entry<SwitchSimVertex, SwitchPosition> entry : switchPositions.entrySet()) {
                final SwitchSimVertex switchVertex = entry.getKey();
                // A switch may be reset only if it is unlocked or already in its default position;
                // otherwise IllegalStateException is thrown.
                checkState(!switchVertex.isLocked() || switchVertex.getSwitchPosition() == switchVertex.getDefaultSwitchPosition());
                switchVertex.resetSwitchPosition(train, time, reason);
            }
        }
    }

    private void setSwitchPositions(SimTrain train, double time, String reason) {
        for (Entry<SwitchSimVertex, SwitchPosition> entry : switchPositions.entrySet()) {
            final SwitchSimVertex switchVertex = entry.getKey();
            final SwitchPosition switchPosition = entry.getValue();

            // A locked switch must already be in the required position; unlocked switches are
            // moved, and a conflicting lock throws IllegalStateException.
            checkState(!switchVertex.isLocked() || switchVertex.getSwitchPosition() == switchPosition,
                "Switch %s locked in opposite position while locking %s", switchVertex, this);
            switchVertex.setSwitchPosition(switchPosition, train, time, reason);
        }
    }

    /**
     * Called from both forced release paths after the owner is cleared and the reservation
     * adjusted, but before switches are reset and locking sections unlocked.
     */
    protected void onRouteReleased(double time, SimTrain train) {
        // hook for subclasses
    }

    @Override
    public String toString() {
        return name;
    }

    protected final boolean isOpposite(final SwitchSimVertex switchSimVertex) {
        // Compares by reference with the required position; a switch not in the map gets null, so
        // this returns true unless its position is also null.
        return switchSimVertex.getSwitchPosition() != switchPositions.get(switchSimVertex);
    }
}
