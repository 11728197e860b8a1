/*
 * Tracks which platform track each train holds at a terminal station and picks the path entry an
 * entering train should use. trainsInStation records occupancy: it is filled when a train spawns
 * at its origin, turns back, or reserves its home route, and emptied when the train reserves its
 * exit route or leaves the dispatching area. createEnteringTrainInterlockingRules reads that
 * occupancy to choose the main entry, a free alternate, or the occupied track expected to clear
 * first. A substitute track is held in alternateTrainTracks until trainReservedHomeRoute uses and
 * removes it. Trains not yet on a track wait in queuedForEntranceTrains until their home route is
 * reserved.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.simulation.MacroActualTrainsConnection;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.dispatching.LoopTrainData;
import com.cyrilia.trilogy.simulator.dispatching.TrainsEnteringStation;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournal;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Terminal station policy where trains use their main platform track if it is free, otherwise the first free
 * alternate platform track, or the track expected to be freed first as a last resort.
 */
public class AlternatePlatformTerminalStation implements TerminalStation {

    private final MacroStation macroStation;

    private final SimEntityFactory factory;

    private final Micro micro;

    private final Logger logger = LoggerFactory.getLogger(StandardTerminalStation.class);

    /**
     * Insertion-ordered train-to-track occupancy; a track counts as taken when any value is the
     * same object, as tested in isTrackFree.
     */
    private final Map<SimTrain, MacroStationTrack> trainsInStation;

    /**
     * Substitute track picked for an entering train, read and then removed in
     * trainReservedHomeRoute.
     */
    private final Map<SimTrain, MacroStationTrack> alternateTrainTracks;

    /**
     * Trains spawned away from their origin or turned back toward arrival, looked up again when
     * they reserve the home route.
     */
    private final TrainsEnteringStation queuedForEntranceTrains;

    public AlternatePlatformTerminalStation(MacroStation macroStation, SimEntityFactory factory, Micro micro) {
        this.macroStation = macroStation;
        this.factory = factory;
        this.micro = micro;

        trainsInStation = new LinkedHashMap<>();
        alternateTrainTracks = new LinkedHashMap<>();
        queuedForEntranceTrains = new TrainsEnteringStation();
    }

    @Override
    public MacroTrainPathEntry createEnteringTrainInterlockingRules(double time, SimTrain train,
                                                                    SimStopSignal currentTargetSignal,
                                                                    MacroTrainActualPathEntry currentEntry) {

        // The main entry is used only if it names a track and no train in trainsInStation holds
        // that track.
        if (currentEntry.getStationTrack() != null && isTrackFree(currentEntry.getStationTrack())) {
            // first choice is using the main train path entry
            return currentEntry;
        }

        for (MacroTrainPathEntry.AlternateMacroTrainPathEntry alternate : currentEntry.getAlternateEntries()) {
            if (alternate.getStationTrack() != null && isTrackFree(alternate.getStationTrack())) {
                // second choice is a free alternative train path entry, whose track is remembered for this train
                // for later reference
                alternateTrainTracks.put(train, alternate.getStationTrack());
                return alternate;
            }
        }

        // third choice is to select an alternate train path entry from those occupied with an occupying train that is
        // projected to be the first ones to depart
        Map<MacroTrainPathEntry, Integer> alternateEntriesByFreeingTime = new HashMap<>();
        // Each candidate, main included, is keyed by the latest departure estimate among the
        // trains holding its track; merge with max covers a track held by two trains. Example:
        // track A held by trains departing at 600 and 900 scores 900, track B held by one train
        // departing at 700 scores 700, so B is chosen.
        for (MacroTrainPathEntry alternate : currentEntry.getMainAndAlternateEntries()) {
            for (Map.Entry<SimTrain, MacroStationTrack> entry : trainsInStation.entrySet()) {
                MacroStationTrack occupiedStationTrack = entry.getValue();
                if (occupiedStationTrack == alternate.getStationTrack()) {
                    SimTrain trainOnTrack = entry.getKey();
                    // The estimate comes from the occupying train's journal entry for this
                    // station.
                    int estimatedDepartureTime = trainOnTrack.lookup(SimTrainJournal.class)
                            .getEntryAt(alternate.getStation()).getEstimatedDepartureTime();
                    alternateEntriesByFreeingTime
                            .merge(alternate, estimatedDepartureTime, Math::max);
                }
            }
        }
        if (!alternateEntriesByFreeingTime.isEmpty()) {
            // Picks the lowest freeing time; ties fall to HashMap iteration order, which is
            // unspecified.
            MacroTrainPathEntry bestCandidateEntry = Collections
                    .min(alternateEntriesByFreeingTime.entrySet(), Map.Entry.<MacroTrainPathEntry, Integer>comparingByValue())
                    .getKey();
            // Remembered so that trainReservedHomeRoute records the train on this track rather
            // than the main one.
            alternateTrainTracks.put(train, bestCandidateEntry.getStationTrack());
            return bestCandidateEntry;
        }

        // Reached when no candidate track is held by any train, for example when none of the
        // entries names a track.
        return currentEntry;
    }

    /**
     * Linear identity scan over every occupied track.
     */
    boolean isTrackFree(MacroStationTrack track) {
        for (MacroStationTrack entryTrack : trainsInStation.values()) {
            if (entryTrack == track) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void createExitTrainInterlockingRules(double time, SimTrain train, SimStopSignal exitSignal,
                                                 MacroTrainActualPathEntry currentEntry) {

    }

    @Override
    public void onTrainSpawn(SimTrain train, MacroTrainActualPathEntry trainPathEntry, AvailableMicroTrainPaths availablePaths) {
        // Throws IllegalArgumentException if the entry belongs to another station.
        Preconditions.checkArgument(trainPathEntry.getStation() == macroStation);
        if (trainPathEntry.isOrigin()) {
            // A connection origin is not recorded here; trainReservedHomeRoute records the
            // outgoing trains of the feeding train's connection.
            if (!trainPathEntry.isConnection()) {
                trainsInStation.put(train, trainPathEntry.getStationTrack());
            }
        } else {
            queuedForEntranceTrains.addTrain(train, trainPathEntry);
        }
    }

    @Override
    public void onTrainTurnback(SimTrain train, MacroTrainActualPathEntry trainPathEntry, AvailableMicroTrainPaths availablePaths) {
        Preconditions.checkArgument(trainPathEntry.getStation() == macroStation);
        Preconditions.checkArgument(trainPathEntry.isSegmentBoundary());
        //Save train to evaluate entrance conditions
        if (!trainPathEntry.isSegmentBoundary() || trainPathEntry.isArrived() || trainPathEntry.isDestination()) {
            queuedForEntranceTrains.addTrain(train, trainPathEntry);
        } else {
            trainsInStation.put(train, trainPathEntry.getStationTrack());
        }
    }

    @Override
    public void trainEnteredStationArea(SimTrain train) {

    }

    @Override
    public void trainReservedHomeRoute(SimTrain train) {
        // Null when the train was never queued, in which case only the remembered alternate is
        // cleared.
        LoopTrainData ltd = queuedForEntranceTrains.trainInvolvedStation(train);
        if (ltd != null) {
            // With a connection, occupancy is recorded for each outgoing train not yet departed,
            // since that train is the one that will stay on the platform.
            MacroActualTrainsConnection conn = ltd.getEntry().getConnection();
            if (conn != null) {
                for (MacroTrainActualPathEntry connectionEntry : conn.getOutgoingPathEntries()) {
                    // The factory gives the simulation train for the connection's macro train.
                    SimTrain connectionTrain = factory.createEntityFor(connectionEntry.getMacroTrain(), SimTrain.class);
                    if (!connectionEntry.isDeparted()) {
                        // The feeding train's substitute track overrides the outgoing entry's own
                        // track.
                        if (alternateTrainTracks.containsKey(train)) {
                            // if there is an alternative track, then use it instead
                            MacroStationTrack track = alternateTrainTracks.get(train);
                            trainsInStation.put(connectionTrain, track);
                        } else {
                            trainsInStation.put(connectionTrain, connectionEntry.getStationTrack());
                        }
                    }
                }
            } else if (!ltd.getEntry().isDestination()) {
                MacroStationTrack track = alternateTrainTracks.containsKey(train) ? alternateTrainTracks.get(train)
                                                                                  : ltd.getEntry().getStationTrack();
                trainsInStation.put(train, track);
            }
        }
        // Removed in every branch so a stale choice does not carry into the train's next visit.
        alternateTrainTracks.remove(train);
    }

    @Override
    public void trainExitedDispatchingArea(SimTrain train, MacroTrainPathEntry currentEntry) {
        // Frees the train's track for isTrackFree.
        trainsInStation.remove(train);
    }

    @Override
    public void trainReservedExitRoute(SimTrain train) {
        // Reserving the exit route already frees the track, before the train leaves the area.
        trainsInStation.remove(train);
    }


    @Override
    public Set<List<MicroRoute>> getSelectableTrainStationRoutes(MacroTrainActualPathEntry currentEntry, boolean entrance) {
        return null;
    }


}
