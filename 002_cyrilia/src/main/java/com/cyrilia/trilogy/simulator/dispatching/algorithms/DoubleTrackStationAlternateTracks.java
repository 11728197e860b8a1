/*
 * Moves a delayed train at a double-track station onto an alternate platform track.
 * assignPlatforms acts only when alternates exist and the arrival delay reaches the configured
 * threshold. It treats as occupied the platforms assigned in the shared StationAlgorithmsData plus
 * the tracks of stopping trains. Those stopping trains are recorded by trainReservedExitRoute and
 * dropped by trainDeparted. Selections for intermediate stops are written back to the shared data,
 * so other algorithms using it see them.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.micro.model.dispatching.DoubleTrackStationAlternateTracksAlgorithmConfiguration;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class DoubleTrackStationAlternateTracks {

    private final MacroStation macroStation;

    private final SimEntityFactory factory;

    private final StationAlgorithmsData stationAlgorithmsData;

    /**
     * Trains that reserved an exit route while stopped and not yet departed, mapped to the
     * platform assigned to them in the shared data.
     */
    private final LinkedHashMap<SimTrain, MacroStationTrack> stoppingTrains;

    private final int delayThreshold;

    public DoubleTrackStationAlternateTracks(MacroStation macroStation,
                                             DoubleTrackStationAlternateTracksAlgorithmConfiguration configuration,
                                             SimEntityFactory factory,
                                             StationAlgorithmsData stationAlgorithmsData) {

        this.stoppingTrains = new LinkedHashMap<>();
        this.macroStation = macroStation;
        this.factory = factory;
        this.stationAlgorithmsData = stationAlgorithmsData;
        this.delayThreshold = configuration.getDelayThreshold();
    }

    public MacroTrainPathEntry assignPlatforms(double time, SimTrain train, MacroTrainActualPathEntry currentEntry) {
        if (currentEntry.getAlternateEntries().isEmpty()) {
            // no alternate entries, leave it to regular algorithms
            return currentEntry;
        }
        // Example: with a threshold of 120, a delay of 90 keeps the main entry, while a delay of
        // 120 goes on to pick a track.
        if (currentEntry.getEstimatedArrivalDelay() < delayThreshold) {
            // train is on time or delay is smaller than threshold, leave it to regular algorithms
            return currentEntry;
        }

        // prefer a track that is neither assigned nor held by a stopping train, then one that is only not assigned
        LinkedHashSet<MacroStationTrack> occupiedStationTracks = new LinkedHashSet<>(stationAlgorithmsData
                .getAssignedPlatformsMap().values());
        // The union holds each track once, in insertion order.
        occupiedStationTracks.addAll(stoppingTrains.values());

        MacroTrainPathEntry selectedEntry = getFirstAlternateStationTrack(currentEntry, occupiedStationTracks);

        if (selectedEntry == null) {
            // Second pass ignores stopping trains and avoids only assigned platforms.
            selectedEntry = getFirstAlternateStationTrack(currentEntry,
                                                          stationAlgorithmsData.getAssignedPlatformsMap().values());
        }

        if (selectedEntry == null) {
            // Every track is taken, so the main entry is kept.
            selectedEntry = currentEntry;
        }

        // Only intermediate stops are registered as assigned platforms.
        if (currentEntry.isIntermediateStop()) {
            stationAlgorithmsData.addAssignedPlatform(train, selectedEntry);
        }

        return selectedEntry;
    }

    /**
     * Checks the main entry first, then alternates in order, returning the first whose track is
     * not forbidden, or null if all are; null arguments throw NullPointerException.
     */
    MacroTrainPathEntry getFirstAlternateStationTrack(MacroTrainPathEntry currentEntry,
                                                      Collection<MacroStationTrack> forbiddenTracks) {
        Preconditions.checkNotNull(currentEntry);
        Preconditions.checkNotNull(forbiddenTracks);

        if (!forbiddenTracks.contains(currentEntry.getStationTrack())) {
            return currentEntry;
        }

        for (MacroTrainPathEntry entry : currentEntry.getAlternateEntries()) {
            if (!forbiddenTracks.contains(entry.getStationTrack())) {
                return entry;
            }
        }

        return null;
    }

    public void trainReservedExitRoute(SimTrain train, MacroTrainActualPathEntry entry) {
        Preconditions.checkNotNull(train);
        Preconditions.checkNotNull(entry);
        Preconditions.checkArgument(entry.getStation() == macroStation);

        // Only a stop not yet departed keeps its platform held.
        if (entry.isStop() && !entry.isDeparted()) {
            stoppingTrains.put(train, stationAlgorithmsData.getAssignedPlatform(train));
        }
    }

    public void trainDeparted(SimTrain train) {
        stoppingTrains.remove(train);
    }

}
