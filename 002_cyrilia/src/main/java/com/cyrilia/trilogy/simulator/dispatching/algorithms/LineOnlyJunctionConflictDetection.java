package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.dispatching.InterlockingSimJunctionDispatcher;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds conflicts only among trains that leave on the same outbound line track; it offers no full
 * dispatcher.
 */
public class LineOnlyJunctionConflictDetection
        extends JunctionConflictDetection {

    /**
     * current macro station
     */
    private final MacroStation macroStation;

    /**
     * Dispatcher entity
     */
    private final InterlockingSimJunctionDispatcher simJunctionDispatcher;
    /**
     * algorithm
     */
    private final KeepOrderInDoubleTrackJunction keepOrderInDoubleTrackJunction;

    /**
     * Decides per candidate whether its order against the current train needs changing.
     */
    private final JunctionDispatchingStandardSorter junctionDispatcherSorter;

    /**
     * log system
     */
    private final Logger logger =
            LoggerFactory.getLogger(LineOnlyJunctionConflictDetection.class);

    public LineOnlyJunctionConflictDetection(
            InterlockingSimJunctionDispatcher simJunctionDispatcher,
            KeepOrderInDoubleTrackJunction keepOrderInDoubleTrackJunction) {
        this.simJunctionDispatcher = simJunctionDispatcher;
        this.macroStation = simJunctionDispatcher.getMacroStation();

        this.keepOrderInDoubleTrackJunction = keepOrderInDoubleTrackJunction;
        junctionDispatcherSorter =
                new JunctionDispatchingStandardSorter(keepOrderInDoubleTrackJunction);

    }

    @Override
    public boolean isFullDispatcherEnabled() {
        // Callers use this to know no station routes are chosen here.
        return false;
    }

    @Override
    Map<SimTrain, MacroTrainActualPathEntry> lookForConflictingTrainCourse(double time,
            SimTrain train, SimStopSignal currentTargetSignal,
            MacroTrainActualPathEntry currentEntry) {
        // all trains to keep in order are the ones asking for entering or
        // involved in limbo dispatching rules
        Map<SimTrain, MacroTrainActualPathEntry> notAlreadyEnteredTrains =
                new LinkedHashMap<SimTrain, MacroTrainActualPathEntry>();
        notAlreadyEnteredTrains
                .putAll(simJunctionDispatcher.getAskForEntranceTrains());
        // Reads the algorithm's map directly, so a train in both keeps the
        // willReserveHomeRouteTrains entry.
        notAlreadyEnteredTrains
                .putAll(keepOrderInDoubleTrackJunction.willReserveHomeRouteTrains);

        // tracks incoming in current station belongs to the station that
        // this
        // dispatcher control
        // FIXME Remove this iteration. Place to exact position of trains or
        // check
        // if the train coming from last entry is closed to the station
        for (SimTrain st : notAlreadyEnteredTrains.keySet()) {
            // A pending train that is already uncontrolled passed the station without announcing
            // at the home signal, so the simulation is stopped with an error.
            if (simJunctionDispatcher.isUncontrolledTrain(st)) {
                throw new RuntimeException("Train " + st.getTrainNumber()
                        + " passed the station axis of "
                        + currentEntry.getStation().getName() + " junction "
                        + "without announcing at home signal. Check the "
                        + "station area and Home signals or turn off "
                        + "dispatching for this station");
            }
        }

        // A LinkedHashMap keeps candidates in scan order, which the ordering algorithms then rely
        // on.
        Map<SimTrain, MacroTrainActualPathEntry> conflictingTrainCandidates =
                new LinkedHashMap<SimTrain, MacroTrainActualPathEntry>();

        // candidates requiring reordering that leave on the same outbound
        // track as the current train
        for (Map.Entry<SimTrain, MacroTrainActualPathEntry> candidateCrossingTrain : notAlreadyEnteredTrains
                .entrySet()) {
            // get actual path entry
            MacroTrainActualPathEntry candidateActualPathEntry =
                    candidateCrossingTrain.getValue();
            // FIXME Check if candidates has similar position relative to
            // the current
            // station. We currently check if it is before both o after an
            // imaginary connector line

            // ToDo Or traking of occuped blocks. Currently only works
            // with no
            // inner interlockings inside the station (onyl control the
            // station
            // dispatching system)
            if (junctionDispatcherSorter.requireReordering(time, train,
                    currentEntry, candidateCrossingTrain.getKey(),
                    candidateActualPathEntry)
                    && candidateActualPathEntry
                            .getOutboundTrack() == currentEntry
                                    .getOutboundTrack()) {
                // The current train can be among the candidates; this check does not exclude it.
                conflictingTrainCandidates.put(candidateCrossingTrain.getKey(),
                        candidateCrossingTrain.getValue());
            }
        }

        // May be empty; callers then add no rules.
        return conflictingTrainCandidates;
    }

    /**
     * Nothing to prepare on spawn for line-only detection.
     */
    @Override
    void onTrainSpawn(SimTrain train, MacroTrainActualPathEntry currentEntry,
            AvailableMicroTrainPaths availablePaths) {
    }

    @Override
    void onTrainTurnback(SimTrain train,
            MacroTrainActualPathEntry currentEntry,
            AvailableMicroTrainPaths availablePaths) {

    }

    /**
     * Returns null rather than an empty set, so callers must handle null.
     */
    @Override
    public Set<List<MicroRoute>> getSelectableTrainStationRoutes(SimTrain train) {
        // no full dispatcher
        return null;
    }

}
