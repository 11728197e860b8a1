/*
 * Detects which trains must be ordered ahead of a train at a station, using only track and line
 * data rather than full dispatching. For a home-signal request, it merges the trains queued for or
 * holding home routes in the KeepExitOrderInStation dispatcher. It returns ENTER rules against
 * each train the standard sorter puts first that targets the same station track and arrived on a
 * different previous outbound track. For an exit request, it merges the trains asking for or
 * holding exit routes. It returns each such train the sorter puts first that shares an outbound
 * track within the reservation depth but stands on a different station track. A train whose delay
 * exceeds the threshold gets no conflicts, and alternate tracks recorded by selectedAlternateTrack
 * replace planned station tracks in every track comparison.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.micro.model.dispatching.KeepExitOrderInStationAlgorithmConfiguration;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcherTrainOrdering;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class LineOnlyStationConflictDetection extends StationConflictDetection {

    private final double delayThreshold;
    private final SimStationDispatcherTrainOrdering simStationDispatcher;
    /**
     * How many consecutive path entries checkOutboundEntryTrack compares: 2 only for
     * NONDEPENDENT_ENTRANCE_RULES_DEEP2, otherwise 1.
     */
    private final int outboundReservationDeepness;
    private final KeepExitOrderInStation keepExitOrderInStationDispatcher;
    /**
     * Alternate path entries keyed by the actual entry they replace; filled by
     * selectedAlternateTrack and read by getStationTrack.
     */
    private final Map<MacroTrainActualPathEntry, MacroTrainPathEntry> alternateEntries;
    private final StationDispatcherStandardSorter stationDispatcherStandardSorter;

    public LineOnlyStationConflictDetection(SimStationDispatcherTrainOrdering simStationDispatcher,
                                            KeepExitOrderInStationAlgorithmConfiguration configuration,
                                            KeepExitOrderInStation keepExitOrderInStationDispatcher) {
        this.delayThreshold = configuration.getDelayThreshold();
        this.simStationDispatcher = simStationDispatcher;
        switch (configuration.getStationDispatchingAlgorithm()) {
            case NONDEPENDENT_ENTRANCE_RULES:
                outboundReservationDeepness = 1;
                break;
            case NONDEPENDENT_ENTRANCE_RULES_DEEP2:
                outboundReservationDeepness = 2;
                break;
            default:
                outboundReservationDeepness = 1;
        }
        this.keepExitOrderInStationDispatcher = keepExitOrderInStationDispatcher;
        this.alternateEntries = new LinkedHashMap<>();
        this.stationDispatcherStandardSorter = new StationDispatcherStandardSorter(this);
    }

    @Override
    public void onTrainSpawn(SimTrain train, MacroTrainPathEntry currentEntry, AvailableMicroTrainPaths availablePaths) {
    }

    @Override
    public Set<StationInterlockingRule> lookForHomeConflictingTrainCourse(double time,
                                                                          SimTrain train, MacroTrainActualPathEntry currentEntry,
                                                                          SimStopSignal currentEntryHomeSignal) {
        Preconditions.checkNotNull(train);
        Preconditions.checkNotNull(currentEntry);
        // An entry without a departure time asks for its delay with the flag set to true; every
        // other entry uses false.
        Double delay = currentEntry.getDepartureTime() == null?getLastKnownDelay(time, currentEntry, true):getLastKnownDelay(time, currentEntry, false);
        // A null delay does not suppress the check; with a threshold of 300, a delay of 301
        // returns no rules, so the late train is not held behind others.
        if (delay != null && delay > delayThreshold) {
            return Collections.EMPTY_SET;
        }
        // Queued trains are inserted first and reserved trains second, so a train present in both
        // keeps the reserved entry while iteration order stays that of first insertion.
        Map<SimTrain, MacroTrainActualPathEntry> notAlreadyEnteredTrains = new LinkedHashMap<>();
        notAlreadyEnteredTrains.putAll(keepExitOrderInStationDispatcher.getAskForHomeTrains().getQueuedForEntranceTrains());
        notAlreadyEnteredTrains.putAll(keepExitOrderInStationDispatcher.getReservedHomeRouteTrains());

        // Any uncontrolled train among the candidates aborts the simulation with a
        // RuntimeException instead of producing rules.
        for (SimTrain st : notAlreadyEnteredTrains.keySet())
            if (simStationDispatcher.isUncontrolledTrain(st)) {
                throw new RuntimeException("Train " + st.getTrainNumber() + " passed the station axis of " + currentEntry.getStation().getName() + " station without announcing at home signal." +
                        " Check the station area and Home signals or turn off dispatching for this station");
            }
        LinkedHashSet<StationInterlockingRule> conflictingTrainCandidates = new LinkedHashSet<>();
        for (Map.Entry<SimTrain, MacroTrainActualPathEntry> candidateCrossingTrain : notAlreadyEnteredTrains.entrySet()) {
            MacroTrainActualPathEntry candidateActualPathEntry = candidateCrossingTrain.getValue();
            MacroStationTrack stationTrack = getStationTrack(currentEntry);
            MacroStationTrack candidateStationTrack = getStationTrack(candidateActualPathEntry);
            // A rule is added only when all four tests hold: a different train, the sorter
            // requires reordering, the same station track after alternates, and differing previous
            // outbound tracks. A candidate with no previous entry never produces a rule, because
            // checkPreviousEntryTrack then returns true.
            if (candidateCrossingTrain.getKey() != train)
                if (stationDispatcherStandardSorter.requireInboundInboundReordering(time, train, currentEntry, candidateCrossingTrain.getKey(), candidateActualPathEntry))
                    if (Objects.equals(candidateStationTrack, stationTrack))
                        if (!checkPreviousEntryTrack(candidateActualPathEntry, currentEntry))
                            conflictingTrainCandidates.add(new StationInterlockingRule(train, InterlockingRuleBuilder.Event.ENTER, candidateCrossingTrain.getKey(), candidateCrossingTrain.getValue(), InterlockingRuleBuilder.Event.ENTER, false));
        }
        return conflictingTrainCandidates;
    }

    @Override
    public Map<SimTrain, MacroTrainActualPathEntry> lookForExitExitConflictingTrainCourse(double time,
                                                                                          SimTrain train, MacroTrainActualPathEntry currentEntry) {
        Preconditions.checkNotNull(train);
        Preconditions.checkNotNull(currentEntry);
        // Exit checks always use the departure-side delay, so the flag is always false here.
        Double delay = getLastKnownDelay(time, currentEntry, false);
        if (delay != null && delay > delayThreshold) {
            return Collections.EMPTY_MAP;
        }
        Map<SimTrain, MacroTrainActualPathEntry> notAlreadyDepartedTrains = new LinkedHashMap<>();
        // Reserved exit entries overwrite those from trains still asking for exit, as in the home
        // case.
        notAlreadyDepartedTrains.putAll(keepExitOrderInStationDispatcher.getAskForExitTrains());
        notAlreadyDepartedTrains.putAll(keepExitOrderInStationDispatcher.getReservedExitRouteTrains());


        for (SimTrain st : notAlreadyDepartedTrains.keySet())
            if (simStationDispatcher.isUncontrolledTrain(st)) {
                throw new RuntimeException("Train " + st.getTrainNumber() + " passed the station axis of " + currentEntry.getStation().getName() + " station without announcing at home signal." +
                        " Check the station area and Home signals or turn off dispatching for this station");
            }

        Map<SimTrain, MacroTrainActualPathEntry> candidateConflictingTrains = new LinkedHashMap<>();
        for (Map.Entry<SimTrain, MacroTrainActualPathEntry> candidateCrossingTrain : notAlreadyDepartedTrains.entrySet())
            if (isInExitConflict(time, train, currentEntry, candidateCrossingTrain.getKey(), candidateCrossingTrain.getValue()))
                candidateConflictingTrains.put(candidateCrossingTrain.getKey(), candidateCrossingTrain.getValue());

        return candidateConflictingTrains;
    }

    @Override
    public Map<SimTrain, MacroTrainActualPathEntry> lookForExitHomeConflictingTrainCourse(double time, SimTrain train, MacroTrainActualPathEntry currentEntry) {
        // This algorithm never reports exit-against-home conflicts.
        return Collections.emptyMap();
    }

    private boolean isInExitConflict(double time, SimTrain train, MacroTrainActualPathEntry currentEntry,
                                     SimTrain candidateTrain, MacroTrainActualPathEntry candidateActualPathEntry) {
        Double candidateLastKnownDelay = getLastKnownDelay(time, candidateActualPathEntry);
        // An origin candidate with no known delay stops counting once it has waited past the
        // threshold. For example, with departure 1000, time 1400 and threshold 300, 300 < 400
        // returns false. The departure time is truncated by intValue.
        if (candidateLastKnownDelay == null && candidateActualPathEntry.isOrigin()) {
            if (delayThreshold < time - candidateActualPathEntry.getDepartureTime().intValue())
                return false;
            // A connecting candidate that has not spawned also has its minimum connection time
            // added. For example, with time 1200, departure 1000, minimum 150 and threshold 300,
            // 200 + 150 = 350 exceeds 300, so it returns false.
            if (!candidateActualPathEntry.isSpawned() && candidateActualPathEntry.getConnection() != null)
                if (delayThreshold < time - candidateActualPathEntry.getDepartureTime().intValue() + candidateActualPathEntry.getConnection().getMinConnectionTime())
                    return false;

        }
        if (candidateTrain != train) {

            // Only a current entry with a departure time, compared against a candidate with an
            // outbound track, can be in exit conflict.
            if (currentEntry.getDepartureTime() != null)
                if (candidateActualPathEntry.getOutboundTrack() != null) {
                    MacroStationTrack stationTrack = getStationTrack(currentEntry);
                    MacroStationTrack candidateStationTrack = getStationTrack(candidateActualPathEntry);
                    // The candidate must be put first by the sorter and share an outbound track
                    // within the depth. It must also stand on a different station track, since
                    // trains on the same track are already ordered by position.
                    return stationDispatcherStandardSorter.requireOutboundOutboundReordering(time, train, currentEntry, candidateTrain, candidateActualPathEntry)
                            && checkOutboundEntryTrack(candidateActualPathEntry, currentEntry)
                            && !(Objects.equals(candidateStationTrack, stationTrack));
                }
        }
        return false;
    }

    /**
     * Walks both path chains in step for up to outboundReservationDeepness entries, ORing
     * reference equality of their outbound tracks, and stops early when either chain ends. With
     * depth 2, differing first outbound tracks but equal second ones still give true; with depth
     * 1, only the given entries are compared.
     */
    boolean checkOutboundEntryTrack(MacroTrainActualPathEntry entry1, MacroTrainActualPathEntry entry2) {
        MacroTrainActualPathEntry nextEntry1 = entry1;
        MacroTrainActualPathEntry nextEntry2 = entry2;
        boolean ret = false;
        for (int i = 0; i < outboundReservationDeepness; i++) {
            ret |= nextEntry1.getOutboundTrack() == nextEntry2.getOutboundTrack();
            if (nextEntry1.getNextEntry() == null || nextEntry2.getNextEntry() == null)
                break;
            else {
                nextEntry1 = nextEntry1.getNextEntry();
                nextEntry2 = nextEntry2.getNextEntry();
            }
        }
        return ret;
    }

    /**
     * Returns true when either entry lacks a previous entry; otherwise it compares the previous
     * outbound tracks by reference.
     */
    boolean checkPreviousEntryTrack(MacroTrainActualPathEntry entry1, MacroTrainActualPathEntry entry2) {
        if (entry1.getPreviousEntry() != null && entry2.getPreviousEntry() != null)
            return entry1.getPreviousEntry().getOutboundTrack() == entry2.getPreviousEntry().getOutboundTrack();
        else return true;
    }

    @Override
    public boolean isFullDispatcherEnabled() {
        return false;
    }

    @Override
    public boolean doesAlgorithmRecalculatesPaths() {
        return false;
    }

    @Override
    public double getDelayThreshold() {
        return delayThreshold;
    }


    /**
     * Both entries must belong to the same station and macro train. A later call for the same
     * actual entry replaces the earlier alternate.
     */
    @Override
    void selectedAlternateTrack(SimTrain train, MacroTrainActualPathEntry currentEntry, MacroTrainPathEntry alternateEntry) {
        Preconditions.checkNotNull(currentEntry);
        Preconditions.checkNotNull(alternateEntry);
        Preconditions.checkArgument(currentEntry.getStation() == alternateEntry.getStation());
        Preconditions.checkArgument(currentEntry.getMacroTrain() == alternateEntry.getMacroTrain());
        this.alternateEntries.put(currentEntry, alternateEntry);
    }

    /**
     * Returns the recorded alternate's station track when one exists, else the entry's planned
     * track.
     */
    MacroStationTrack getStationTrack(MacroTrainActualPathEntry currentEntry) {
        if (alternateEntries.containsKey(currentEntry))
            return alternateEntries.get(currentEntry).getStationTrack();
        return currentEntry.getStationTrack();
    }


    @Override
    boolean doesTrainInboundRoutePassTrack(MacroTrainActualPathEntry currentEntry, MacroStationTrack stationTrack) {
        Preconditions.checkNotNull(currentEntry);
        Preconditions.checkNotNull(stationTrack);
        // Tracks are compared by reference, after any alternate substitution.
        return getStationTrack(currentEntry) == stationTrack;
    }
}
