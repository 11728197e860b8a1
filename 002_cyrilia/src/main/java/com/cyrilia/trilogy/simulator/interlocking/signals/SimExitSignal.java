package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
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

import java.util.ArrayList;
import java.util.Collection;

/**
 * Implements the logic and machine states of an exit signal specialization of a stop signal
 */
public class SimExitSignal extends SimControlledSignal {

    /**
     * @see #keepClosedForInterlockingRules(com.cyrilia.trilogy.simulator.train.SimTrain)
     */
    private final Collection<MacroStationTrack> macroStationTracks = new ArrayList<MacroStationTrack>();

    public SimExitSignal(final StopSignal microSignal, final SimInterlocking interlocking,
                         final SimEntityFactory factory, final Scheduler scheduler, final SimEventsSink eventsSink) {
        super(microSignal, interlocking, factory, scheduler, eventsSink);
        Preconditions.checkArgument(microSignal.getFunction() == SignalFunction.EXIT, "Not an exit signal");
        // Station tracks are copied once at construction and used only when a passing train is
        // checked.
        Iterables.addAll(macroStationTracks, microSignal.findMacroStationTracks());
    }

    /**
     * Returns true if the signal stays closed for the train's stop at this station,
     * i.e. the train's halt position matches this signal and the signal is available for its stop time.
     */
    @Override
    public boolean keepClosed(final SimTrain train) {
        Preconditions.checkArgument(train != null, "train must be non-null");

        // When the rule is off the signal never stays closed for a station stop, whatever the
        // train's journal says.
        if (!microSignal.isKeepClosedForStationStop()) {
            /*
               The signal does not use the keep closed for station stop rule
             */
            return false;
        }

        final SimTrainJournal trainJournal = train.lookup(SimTrainJournal.class);
        // A null station or a train not stopping here skips the halt position search and returns
        // false.
        if (station != null && trainJournal.willStopAt(station)) {
            /*
               The train is going to stop at the signal's station: look for its halt position at this signal
             */
            final MacroTrainActualPathEntry pathEntry = trainJournal.getPendingEntryAt(station);
            final HaltPositionsSource haltPositionsSource = train.lookup(HaltPositionsSource.class);

            for (final SimTrainHaltPosition haltPosition : haltPositionsSource.getHaltPositions()) {
                // The halt position must match both this signal and the pending entry at this
                // station; the first such one decides.
                if (haltPosition.matches(this) && haltPosition.matches(pathEntry)) {
                    // The allocated halt position was found
                    return microSignal.isAvailableForStopTime(pathEntry.getStopTimeOrZero());
                }
            }
        }

        // no stop at a halt position of this signal
        return false;
    }

    @Override
    public boolean keepClosedForInterlockingRules(final SimTrain train) {
        if (station != null) {
            final SimTrainJournal trainJournal = train.lookup(SimTrainJournal.class);

            final MacroTrainActualPathEntry pathEntry = trainJournal.getPendingEntryAt(station);
            // A train with nothing pending at this station falls back to the parent rules.
            if (pathEntry == null) {
                // no pending entry at this station
                return super.keepClosedForInterlockingRules(train);
            } else {
                if (pathEntry.isStop()) {
                    final HaltPositionsSource haltPositionsSource = train.lookup(HaltPositionsSource.class);
                    for (final SimTrainHaltPosition haltPosition : haltPositionsSource.getHaltPositions()) {
                        if (haltPosition.matches(pathEntry)) {
                            // A halt position with a reference signal decides alone: closed only
                            // if that signal is this one.
                            if (haltPosition.hasReferenceSignal()) {
                                return haltPosition.matches(this);
                            } else {
                                // there is no signal reference, fall back to the checks below
                                break;
                            }
                        }
                    }
                }
                // An empty track list skips this check, so the trainset length check below applies
                // instead.
                if (pathEntry.isPass() && pathEntry.isAtStationTrack() && !macroStationTracks.isEmpty()) {
                    // a passing train keeps closed only the exit signals of its station track
                    return macroStationTracks.contains(pathEntry.getStationTrack());
                }
                // Reached for stops without a referenced halt position and for passes not covered
                // above.
                if (microSignal.isKeepClosedForStationStop() &&
                        microSignal.isAvailableForTrainsetLength(pathEntry.getTrainsetLength())) {
                    // the signal is available for the trainset length, keep it closed
                    return true;
                }
            }
        }

        return super.keepClosedForInterlockingRules(train);
    }

    /**
     * Notifies the station that an exit route has been reserved, unless this is an inner signal.
     *
     * @param outgoingRoute the reserved route
     */
    @Override
    protected void onOutgoingRouteReserved(final SimRoute outgoingRoute, final double time, final SimTrain train) {
        super.onOutgoingRouteReserved(outgoingRoute, time, train);

        // Inner exit signals and signals without a station raise no station event.
        if (simStation != null && !isInnerSignal()) {
            simStation.onStationEvent(time, train, SimStation.EventType.EXIT_ROUTE_RESERVED);
        }
    }
}
