/*
 * Forces an overtaking by turning a train that passes at the target station into a service stop on
 * another track. The train using the same outbound edge next can then go ahead. This happens only
 * when that following train is due later by timetable but estimated earlier at this train's next
 * stop, and a spare station track exists. An interlocking rule on the target signal then makes
 * this train's exit come after the other train's exit.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.PathEntryType;
import com.cyrilia.trilogy.macro.train.dispatching.OvertakingDispatchingHint;
import com.cyrilia.trilogy.simulation.SimulationActualTimetable;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import org.openide.util.Lookup;

public class OvertakingDispatchingHintProcessor
        extends SelectableDispatchingHintProcessor.AbstractSelectableDispatchingHintProcessor<OvertakingDispatchingHint> {

    public OvertakingDispatchingHintProcessor() {
        super(OvertakingDispatchingHint.class);
    }

    @Override
    protected void processDispatchingHint(double time, SimTrain train, OvertakingDispatchingHint dispatchingHint,
            MacroTrainActualPathEntry currentEntry, SimStopSignal targetSignal, MacroTrainActualPathEntry targetEntry,
            Lookup context) {
        // Throws IllegalArgumentException when the target entry is not a pass.
        Preconditions.checkArgument(targetEntry.isPass(),
                "An overtaking can be forced only if the train have a PASS at the station");
        MacroTrainActualPathEntry stopEntry = targetEntry.getNextStop();
        if (stopEntry == null) {
            return;
        }

        SimulationActualTimetable actualTimetable = targetEntry.getActualTimetable();
        MacroTrainActualPathEntry nextTrainEntry = actualTimetable.getNextEntryByOutboundEdge(targetEntry);
        if (nextTrainEntry == null) {
            return;
        }

        MacroTrainActualPathEntry nextTrainStopEntry = nextTrainEntry.getNextEntryAt(stopEntry.getStation());
        if (nextTrainStopEntry == null) {
            return;
        }

        // Proceeds only if this train is due first at the stop by arrival time but is estimated
        // later; e.g. arrivals of 100 vs 120 with estimates of 150 vs 130 proceed.
        if (stopEntry.getArrivalTime() >= nextTrainStopEntry.getArrivalTime()
                || stopEntry.getEstimatedArrivalTime() <= nextTrainStopEntry.getEstimatedArrivalTime()) {
            return;
        }

        MacroStationTrack alternateTrack = null;
        // Takes the first available track that is neither this train's pass track nor the next
        // train's control point; without one, nothing is changed.
        for (MacroStationTrack stationTrack : targetEntry.getAvailableStationTracks()) {
            if (stationTrack == targetEntry.getPassStationTrack()
                    || stationTrack == nextTrainEntry.getControlPoint()) {
                continue;
            }

            alternateTrack = stationTrack;
            break;
        }

        if (alternateTrack == null) {
            return;
        }

        targetEntry.setActualType(PathEntryType.serviceStop);
        targetEntry.setActualControlPoint(alternateTrack);

        SimEntityFactory entityFactory = context.lookup(SimEntityFactory.class);
        SimTrain nextTrain = entityFactory.createEntityFor(nextTrainEntry.getMacroTrain(), SimTrain.class);
        targetSignal.getInterlocking().addInterlockingRule(time, InterlockingRuleBuilder.rule(
                train, InterlockingRuleBuilder.Event.EXIT,
                InterlockingRuleBuilder.Timing.AFTER,
                nextTrain, InterlockingRuleBuilder.Event.EXIT
        ));

        // A service stop at the following stop becomes a pass on its pass track.
        if (stopEntry.isServiceStop()) {
            stopEntry.setActualType(PathEntryType.pass);
            stopEntry.setActualControlPoint(stopEntry.getPassStationTrack());
        }
    }

}
