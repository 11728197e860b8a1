package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.macro.model.MacroLineSegment;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.dispatching.DispatchingHints;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.MicroRouteOverlapPath;
import com.cyrilia.trilogy.micro.model.dispatching.SingleTrackCrossingAlgorithmConfiguration;
import com.cyrilia.trilogy.micro.model.items.Joint;
import com.cyrilia.trilogy.micro.model.routeclass.MainRouteClass;
import com.cyrilia.trilogy.micro.model.routeclass.MainRouteClassConfiguration;
import com.cyrilia.trilogy.micro.model.routeclass.WarnerRouteClass;
import com.cyrilia.trilogy.micro.model.routeclass.WarnerRouteClassConfiguration;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.dispatching.SimLineSegmentDispatcher;
import com.cyrilia.trilogy.simulator.dispatching.SimLineSegmentDispatcher.LineTrain;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcherTrainOrdering;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class SingleTrackStationTrackSelection {
    private final String ALGORITHM_NAME = "Single track station track selection";
    private final MacroStation macroStation;

    private final SimEntityFactory factory;

    private final StationAlgorithmsData stationAlgorithmsData;

    private final SimStationDispatcherTrainOrdering simStationDispatcher;

    private final boolean eitherForSegmentBoundaries;

    private final SingleTrackCrossingAlgorithmConfiguration.CrossingSide crossingSide;

    private final Map<MacroTrainPathEntry, Set<List<MicroRoute>>> inboundTrainRoutes;
    private final Map<MacroTrainPathEntry, List<MicroRouteOverlapPath>> inboundTrainOverlaps;
    private final Map<MacroTrainPathEntry, Boolean> inboundTrainRouteWarnerRoutePresence;

    public SingleTrackStationTrackSelection(MacroStation macroStation,
                                            SingleTrackCrossingAlgorithmConfiguration configuration,
                                            SimEntityFactory factory,
                                            StationAlgorithmsData stationAlgorithmsData,
                                            SimStationDispatcherTrainOrdering simStationDispatcher) {
        this.macroStation = macroStation;
        this.factory = factory;
        this.stationAlgorithmsData = stationAlgorithmsData;
        this.simStationDispatcher = simStationDispatcher;
        this.eitherForSegmentBoundaries = configuration.isApplyToSegmentBoundaries();
        this.crossingSide = configuration.getCrossingSide();
        this.inboundTrainRoutes = new LinkedHashMap<>();
        this.inboundTrainOverlaps = new LinkedHashMap<>();
        this.inboundTrainRouteWarnerRoutePresence = new LinkedHashMap<>();
    }

    /**
     * Select a station track for train based on what other trains want to do currently.
     *
     * @param time                         current simulation time
     * @param train                        train that is on whose behalf this method is called.
     * @param currentTargetSignal          which signal is train targeting
     * @param currentEntry                 current macro path entry for {@code train}
     * @param trainBlockedAtHomeSignals    whether the train is blocked at the home signals
     * @param crossingBlockingTrains       Trains that are either waiting or are planning on crossing at target station
     * @return entry that has the station track selected as best option given current trains.
     */
    public MacroTrainPathEntry establishStationTracks(double time,
                                                      SimTrain train,
                                                      SimStopSignal currentTargetSignal,
                                                      MacroTrainActualPathEntry currentEntry,
                                                      boolean trainBlockedAtHomeSignals,
                                                      Collection<MacroTrainActualPathEntry> crossingBlockingTrains) {
        SimInterlocking interlocking = currentTargetSignal.getInterlocking();
        // In the assigned-platform and segment-boundary branches this list stays empty, so only
        // crossingBlockingTrains triggers the exit warning.
        List<SimTrain> incomingTrains = Collections.EMPTY_LIST;

        MacroTrainPathEntry chosenEntry;
        if (stationAlgorithmsData.isPlatformAssignedForTrain(train)) {
            // Use already assigned path
            // We might review it if blocked at home signal...
            // But for now basic is OK
            MacroStationTrack assignedTrack = stationAlgorithmsData.getAssignedPlatform(train);
            chosenEntry = getTrainPathEntryFromStationTrack(currentEntry, Collections.singleton(assignedTrack));

            if (currentEntry.isLastEntry()) {
                // Remove as this train has no other stations to go through
                stationAlgorithmsData.removeAssignedPlatform(train);
                stationAlgorithmsData.removeNextTrainStation(train);
            }
        } else if (currentEntry.isSegmentBoundary()) {
            chosenEntry = currentEntry;
            if (eitherForSegmentBoundaries) {
                chosenEntry = establishPlatforms(train, currentEntry, Collections.EMPTY_LIST);
            }
            // Segment boundaries pass no incoming trains, so every assigned platform counts as
            // occupied in the capacity check.
            calculateStationCapacity(time, train, currentEntry, interlocking, Collections.emptySet());
        } else {
            // No next, no station track assignment necessary
            if (currentEntry.getDispatcherNextEntry() == null) {
                return currentEntry;
            }
            MacroLineSegment exitLineSegment = currentEntry.getDispatcherExitLineSegment();
            if (currentEntry.getDispatcherPreviousEntry() != null) {
                MacroLineSegment entranceLineSegment = currentEntry.getDispatcherEntranceLineSegment();
                // Entrance line is not single track, trust plan will be followed
                if (!entranceLineSegment.isSingleTrackLineSegment()) {
                    return currentEntry;
                }
            }

            SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment, SimLineSegmentDispatcher.class);

            // Check incoming trains converging at station
            incomingTrains = exitLineDispatcher.getBlockingTrains(macroStation, train);

            if (trainBlockedAtHomeSignals) {
                // Establish platforms, but consider incoming crossing train depending on defined
                // rule.
                chosenEntry = establishPlatforms(train, currentEntry, incomingTrains);
            } else {
                // Don't consider trains originating on current platform, to avoid trains jumping to
                // other stations even when all tracks on path are being used.
                Set<MacroTrainActualPathEntry> crossingBlockingTrains2 = new LinkedHashSet<>();
                for (MacroTrainActualPathEntry crossingBlockingTrain : crossingBlockingTrains) {
                    // Tracks are compared by identity. Trains leaving from this train's own
                    // outbound track are ignored here.
                    if (crossingBlockingTrain.getOutboundTrack() != currentEntry.getOutboundTrack()) {
                        crossingBlockingTrains2.add(crossingBlockingTrain);
                    }
                }
                if (!crossingBlockingTrains2.isEmpty()) {
                    // Get first also busy tracks so trains can jump to other station
                    LinkedHashSet<MacroStationTrack> forbiddenTracks = new LinkedHashSet<>();
                    for (MacroTrainActualPathEntry otherEntry : crossingBlockingTrains2) {
                        // A blocking train with no alternates must leave from its current track,
                        // so that track is forbidden.
                        if (Iterables.isEmpty(otherEntry.getAlternateTracks())) {
                            // Means it crossed in this station, and is leaving from here. Ignore
                            forbiddenTracks.add(otherEntry.getStationTrack());
                        }
                    }

                    if (forbiddenTracks.isEmpty()) {
                        // Avoid original track
                        chosenEntry = getFirstAlternateStationTrack(currentEntry, Collections.singleton(currentEntry.getStationTrack()));
                    } else {
                        // If other tracks are being used, let's try to jump to the next available station
                        chosenEntry = getFirstAlternateStationTrack(currentEntry, forbiddenTracks);
                    }

                    // If every track is forbidden, the train keeps its planned entry.
                    if (chosenEntry == null) {
                        chosenEntry = currentEntry;                    }

                } else {
                    chosenEntry = establishPlatforms(train, currentEntry, incomingTrains);
                }
            }

            calculateStationCapacity(time, train, currentEntry, interlocking, exitLineDispatcher.getBlockingTrains(macroStation));
        }

        // The hint is added only when the chosen entry's last inbound route has a warner route
        // class.
        if (!trainBlockedAtHomeSignals && (!crossingBlockingTrains.isEmpty() || !incomingTrains.isEmpty())) {
            // Add warning that conflicts
            if (Objects.equals(inboundTrainRouteWarnerRoutePresence.get(chosenEntry), true)) {
                currentEntry.addActualDispatchingHint(DispatchingHints.CONFLICT_ON_EXIT);
            }
        }

        return chosenEntry;
    }

    private MacroTrainPathEntry establishPlatforms(SimTrain train,
                                                   MacroTrainActualPathEntry currentEntry,
                                                   List<SimTrain> incomingCrossingTrains) {
        // Every train that already holds a platform is checked first, so a train that reached the
        // station without announcing at a home signal stops the run with an error before any track
        // is chosen.
        for (SimTrain st : stationAlgorithmsData.getAssignedPlatformsMap().keySet()) {
            // Check that all trains already placed in platform were never in the uncontrolled area
            if (simStationDispatcher.isUncontrolledTrain(st)) {
                throw new RuntimeException("Train " + st.getTrainNumber() +
                        " passed the station axis of " + currentEntry.getStation().getName() +
                        " station without announcing at home signal. Check the station area and " +
                        "Home signals or turn off dispatching for this station");
            }
        }
        Set<MacroStationTrack> usedStationTracks = new HashSet<>();

        // Fill usedStationTracks
        for (Entry<SimTrain, MacroStationTrack> e : stationAlgorithmsData.getAssignedPlatformsMap().entrySet()) {
            // This removes trains that already hold a platform from the caller's list, so they are
            // counted as occupying a track, not as crossing. The list passed in is changed in
            // place, and establishStationTracks later reads the same list in its warning check.
            incomingCrossingTrains.remove(e.getKey());
            MacroTrainActualPathEntry eEntry = stationAlgorithmsData.getAskForEntranceTrains().get(e.getKey());

            Collection<StationInterlockingRule> activeRules = stationAlgorithmsData.getTrainInvolvedInDispatchingRules(e.getKey(), true);
            // An assignment is skipped while the other train still has an active dispatching rule
            // and its outbound track differs from this train's inbound track. Its platform then
            // stays available to this train.
            if (!activeRules.isEmpty() && eEntry != null && currentEntry.getInboundTrack() != eEntry.getOutboundTrack()) {
                // If theres a rule for a train where this one platform assignment was done, and its not applied yet
                // because this train is still somewhere in the station, ignore the assignment and let the train continue.
                continue;
            }

            usedStationTracks.add(e.getValue());
        }

        // The candidate set combines occupied tracks and this entry's available tracks. The
        // special case below compares its size against the number of unusable tracks.
        Set<MacroStationTrack> possibleStationTracks = new HashSet<>(usedStationTracks);
        possibleStationTracks.addAll(currentEntry.getAvailableStationTracks());

        MacroTrainPathEntry chosenEntry;
        if (incomingCrossingTrains.size() > 0) {
            Set<MacroStationTrack> unusableTracks = new HashSet<>(usedStationTracks);

            // If theres a crossing train allow that to finish
            for (SimTrain conflictST : incomingCrossingTrains) {
                // Only crossing trains queued for entrance have an entry here. Trains without one
                // add nothing to the unusable tracks.
                MacroTrainActualPathEntry conflictingEntry = stationAlgorithmsData.getQueuedForEntranceTrains().get(conflictST);
                if (conflictingEntry != null) {
                    // Don't take tracks from the crossing train
                    possibleStationTracks.addAll(conflictingEntry.getAvailableStationTracks());
                    // Means its first station segment boundary. Cannot use this track. unusable
                    if (conflictingEntry.isSegmentBoundary()) {
                        unusableTracks.add(conflictingEntry.getStationTrack());
                        continue;
                    }

                    // With no alternates the crossing train has only one track, so that track is
                    // reserved for it.
                    if (Iterables.isEmpty(conflictingEntry.getAlternateTracks())) {
                        // Means it crossed in this station, and is leaving from here. Ignore
                        // For now continue, check if network allows station crossing later
                        unusableTracks.add(conflictingEntry.getStationTrack());
                        continue;
                    }

                    // Both the tracks already reserved and the track this train wants for the
                    // crossing are excluded. The crossing train's reservation is then looked for
                    // among its remaining options.
                    Set<MacroStationTrack> excludedTracks = ImmutableSet.<MacroStationTrack>builder()
                            .addAll(unusableTracks)
                            .add(getDesiredCrossingStationTrack(currentEntry))
                            .build();

                    // If the crossing train has no other free track, this train gives up its
                    // desired crossing track. Otherwise the alternate found for the crossing train
                    // is reserved instead.
                    if (getFirstAlternateStationTrack(conflictingEntry, excludedTracks) == null) {
                        unusableTracks.add(getDesiredCrossingStationTrack(currentEntry));
                    } else {
                        // There is enough space in current station for the crossing. Lets see
                        unusableTracks.add(getFirstAlternateStationTrack(conflictingEntry, excludedTracks).getStationTrack());
                    }
                }
            }

            // TODO: When train that has to avoid its crossing train is at a segment boundary

            if (unusableTracks.isEmpty() && getSecondEnteringTrainStationTrack(currentEntry) != null) {
                // Prevent any trains from entering platform
                unusableTracks.add(getSecondEnteringTrainStationTrack(currentEntry));
            }

            MacroTrainPathEntry chosenEntryInt = null;
            // For example, with 3 candidate tracks, 2 unusable tracks and 2 assigned trains, 3 <=
            // 2 + 1 and 2 == 2, so at most one track remains and every reservation belongs to an
            // assigned train.
            if (possibleStationTracks.size() <= unusableTracks.size() + 1 &&
                unusableTracks.size() == stationAlgorithmsData.getAssignedPlatformsMap().size()) {
                /*
                 * Special case. This occurs when the only crossing train is going to continue...
                 * here... and no other trains are going to use this train. In this case, we don't
                 * have to be that careful, and station algorithms are configured to accept a
                 * station stop.
                 *
                 * FUTURE: check if this still makes sense.
                 */

                // Find if any of the trains already in the station have this station as a
                // destination and use that specific platform.
                for (Entry<SimTrain, MacroStationTrack> est : stationAlgorithmsData
                        .getAssignedPlatformsMap().entrySet()) {
                    MacroStation nextTrainStation = stationAlgorithmsData.getNextTrainStation(est.getKey());
                    // Each match overwrites the previous one, so the last assigned train whose
                    // next station matches decides the platform.
                    if (currentEntry.getDispatcherNextEntry().getStation() == nextTrainStation) {
                        chosenEntryInt = getTrainPathEntryFromStationTrack(currentEntry, Collections.singleton(est.getValue()));
                    }
                }
            }

            if (chosenEntryInt == null) {
                chosenEntryInt = getFirstAlternateStationTrack(currentEntry, unusableTracks);
            }

            // No free track was found. This train either stops on its desired crossing track or
            // shares a track with trains bound for its next station.
            if (chosenEntryInt == null) {
                // No other option, stop at default or jump
                Set<MacroStationTrack> crossingTrainTracks = getCrossingTrainStationTracks(currentEntry.getDispatcherNextEntry().getStation());
                if (crossingTrainTracks.isEmpty()) {
                    // The desired crossing track is already taken, so the first alternate entry
                    // whose track is unused is picked. The chosenEntryInt check keeps the earliest
                    // match.
                    if (usedStationTracks.contains(getDesiredCrossingStationTrack(currentEntry))) {
                        // Means we did no path assignation when crossing things are here.
                        // Try one of the alternate tracks allowed for this entry
                        for (MacroTrainPathEntry alternate : currentEntry.getAlternateEntries()) {
                            if (!usedStationTracks.contains(alternate.getStationTrack()) && chosenEntryInt == null) {
                                chosenEntryInt = alternate;
                            }
                        }

                        if (chosenEntryInt == null) {
                            // At least try path on its own
                            chosenEntry = currentEntry;
                        } else {
                            chosenEntry = chosenEntryInt;
                        }
                    } else {
                        chosenEntry = getTrainPathEntryFromStationTrack(currentEntry, Collections.singleton(getDesiredCrossingStationTrack(currentEntry)));
                    }
                } else {
                    // Wants to leave on a track where there are trains entering. Avoid them
                    chosenEntryInt = getTrainPathEntryFromStationTrack(currentEntry, crossingTrainTracks);
                    if (chosenEntryInt == null) {
                        chosenEntry = currentEntry;
                    } else {
                        chosenEntry = chosenEntryInt;
                    }
                }
            } else {
                chosenEntry = chosenEntryInt;
            }

            // Marking the chosen track as used here keeps the incoming trains assigned below from
            // being given it.
            usedStationTracks.add(chosenEntry.getStationTrack());

            stationAlgorithmsData.addAssignedPlatform(train, chosenEntry);
            // The next station is stored along with the platform. getCrossingTrainStationTracks
            // and the capacity count both look trains up by this value.
            stationAlgorithmsData.addNextTrainStation(train, currentEntry.getDispatcherNextEntry().getStation());

            MacroTrainActualPathEntry nextStationEntry = currentEntry.getDispatcherNextEntry();
            MacroStation nextStation = nextStationEntry.getStation();
            SimStationDispatcherTrainOrdering nextStationDispatcher = factory
                    .createEntityFor(nextStation, SimStationDispatcherTrainOrdering.class);
            // Only when the next station's dispatcher controls the line segment are trains coming
            // down that segment assigned platforms now, in the same pass.
            if (nextStationDispatcher.isLineSegmentControllingDispatcher()) {
                // Add as used all trains leaving following this couple
                MacroLineSegment exitLineSegment = currentEntry.getDispatcherExitLineSegment();

                // Check incoming trains converging at station
                SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment, SimLineSegmentDispatcher.class);
                for (LineTrain incomingTrain : exitLineDispatcher.getIncomingLineTrains(macroStation)) {
                    if (!stationAlgorithmsData.isPlatformAssignedForTrain(incomingTrain.getTrain())) {
                        // Each incoming train takes its first track not yet used, and
                        // usedStationTracks grows with every assignment. The order of
                        // getIncomingLineTrains therefore decides who gets a track.
                        MacroTrainPathEntry entry = getFirstAlternateStationTrack(incomingTrain.getPathEntry(), usedStationTracks);
                        if (entry == null) {
                            // Couldn't find any tracks. Lets try and order the other train to
                            // another station
                            Set<MacroStationTrack> incomingTrainsTracks = new HashSet<>();
                            incomingTrainsTracks.add(chosenEntry.getStationTrack());
                            for (Entry<SimTrain, MacroStationTrack> est : stationAlgorithmsData
                                    .getAssignedPlatformsMap().entrySet()) {
                                MacroStation nextTrainStation = stationAlgorithmsData.getNextTrainStation(est.getKey());
                                if (incomingTrain.getPathEntry().getDispatcherPreviousEntry().getStation() == nextTrainStation) {
                                    incomingTrainsTracks.add(est.getValue());
                                }
                            }
                            MacroTrainPathEntry incomingTrainPathEntry =
                                    getFirstAlternateStationTrack(incomingTrain.getPathEntry(), incomingTrainsTracks);
                            // With no match the incoming train keeps its own planned entry, even
                            // if that track is already used.
                            if (incomingTrainPathEntry == null) {
                                incomingTrainPathEntry = incomingTrain.getPathEntry();
                            }
                            usedStationTracks.add(incomingTrainPathEntry.getStationTrack());
                            stationAlgorithmsData.addAssignedPlatform(incomingTrain.getTrain(), incomingTrainPathEntry);
                            // Trains on their last entry are given a platform but no next station,
                            // so they never count as crossing trains elsewhere.
                            if (!incomingTrainPathEntry.isLastEntry()) {
                                stationAlgorithmsData.addNextTrainStation(incomingTrain.getTrain(), incomingTrain.getPathEntry()
                                        .getDispatcherNextEntry().getStation());
                            }
                        } else {
                            usedStationTracks.add(entry.getStationTrack());
                            stationAlgorithmsData.addAssignedPlatform(incomingTrain.getTrain(), entry);
                            if (!incomingTrain.getPathEntry().isLastEntry()) {
                                stationAlgorithmsData.addNextTrainStation(incomingTrain.getTrain(), entry
                                        .getDispatcherNextEntry().getStation());
                            }
                        }
                    }
                }
            }
        } else {
            // With no crossing trains, the first track that no assigned train holds is taken.
            MacroTrainPathEntry firstEntry = getFirstAlternateStationTrack(currentEntry, usedStationTracks);
            if (firstEntry == null && currentEntry.getDispatcherPreviousEntry() != null) {
                // 1. Get trains blocked leaving at station
                Set<MacroStationTrack> crossingTrainTracks = getCrossingTrainStationTracks(currentEntry.getDispatcherPreviousEntry().getStation());
                // 2. Check if any train is stopped on any of those, and return one of the tracks
                firstEntry = getFirstAlternateStationTrack(currentEntry, crossingTrainTracks);
            }
            if (firstEntry == null) {
                chosenEntry = currentEntry;
            } else {
                chosenEntry = firstEntry;
            }
            // A train on its last entry is not recorded, because it has no following station to
            // cross toward.
            if (!currentEntry.isLastEntry()) {
                stationAlgorithmsData.addAssignedPlatform(train, chosenEntry);
                stationAlgorithmsData.addNextTrainStation(train, currentEntry.getDispatcherNextEntry().getStation());
            }
        }

        return chosenEntry;

    }

    /**
     * This returns the platforms of all trains whose stored next station is exitStation. The
     * result is empty when none match.
     */
    Set<MacroStationTrack> getCrossingTrainStationTracks(MacroStation exitStation) {
        Set<MacroStationTrack> ret = new HashSet<>();
        for (Entry<SimTrain, MacroStation> simTrainStation : stationAlgorithmsData.getNextTrainStationIterator()) {
            if (simTrainStation.getValue() == exitStation) {
                ret.add(stationAlgorithmsData.getAssignedPlatform(simTrainStation.getKey()));
            }
        }
        return ret;
    }

    /**
     * A crossing is counted as impossible when trains already on platforms plus trains about to
     * need one outnumber the station tracks. In that case the incoming trains are ordered ahead of
     * this train by interlocking rules.
     */
    void calculateStationCapacity(double time, SimTrain train,
                                  MacroTrainActualPathEntry currentEntry, SimInterlocking interlocking,
                                  Collection<SimTrain> incomingTrains) {
        // Re-evaluate station tracks
        Set<SimTrain> incomingSimTrains = new HashSet<>();
        for (SimTrain lt : incomingTrains) {
            incomingSimTrains.add(lt);
        }
        // Trains passed in as incoming are left out of the platform count, so no train is counted
        // both as being at a platform and as crossing.
        Set<MacroStationTrack> usedStationTracks = new HashSet<>();
        for (Entry<SimTrain, MacroStationTrack> assignedPlatformEntry :
                stationAlgorithmsData.getAssignedPlatformsMap().entrySet()) {
            if (!incomingSimTrains.contains(assignedPlatformEntry.getKey())) {
                usedStationTracks.add(assignedPlatformEntry.getValue());
            }
        }
        int numberOfTrainsAtPlatform = usedStationTracks.size();
        int numberOfStationTracks = macroStation.getStationTracks().size();
        // Use trains asking + blocked trains on entrance line
        int numberOfCrossingTrains = incomingTrains.size();
        // getPreviousEntry may be null, e.g. at the first station. A train bound for that station and not yet
        // holding a platform will enter the exit line, so it is counted as crossing.
        MacroStation previousStation = currentEntry.getPreviousEntry() == null ? null : currentEntry.getPreviousEntry().getStation();
        for (Entry<SimTrain, MacroStation> nextTrainStationEntries : stationAlgorithmsData.getNextTrainStationIterator()) {
            if (previousStation != null && nextTrainStationEntries.getValue() == previousStation &&
                !incomingSimTrains.contains(nextTrainStationEntries.getKey()) && !stationAlgorithmsData.isPlatformAssignedForTrain(nextTrainStationEntries.getKey())) {
                // A train is going to invade my exit line similar to how incoming blocked trains on exit block actual station sections
                numberOfCrossingTrains++;
            }
        }
        // For example, 2 occupied tracks plus 2 crossing trains is more than 3 station tracks, so
        // rules are created.
        if (numberOfCrossingTrains + numberOfTrainsAtPlatform > numberOfStationTracks) {
            // No space for crossing
            for (SimTrain otherTrain : incomingSimTrains) {
                // The condition looks at this train's active rules, not at otherTrain. Once a rule
                // created in this loop is active, no further incoming trains get one.
                if (stationAlgorithmsData.getTrainInvolvedInDispatchingRules(train, true).isEmpty()) {
                    // This rule lets this train enter only after otherTrain has entered.
                    stationAlgorithmsData.createInterlockingRule(time,
                            interlocking,
                            otherTrain,
                            null,
                            InterlockingRuleBuilder.Event.ENTER,
                            InterlockingRuleBuilder.Timing.AFTER,
                            train,
                            currentEntry,
                            InterlockingRuleBuilder.Event.ENTER,
                            null,
                            "Single track station track selection");
                }
            }
        }
    }

    /**
     * This gives the track this train should take for a crossing under the configured crossing
     * side. For an unknown crossing side it returns null.
     */
    MacroStationTrack getDesiredCrossingStationTrack(MacroTrainPathEntry currentEntry) {
        // Deadlocks should be detected at network level with longest to reactivate handling closely
        switch (crossingSide) {
            case FIRST_TRAIN_ON_DEFAULT:
                // Under FIRST_TRAIN_ON_DEFAULT the pass track is used only if some entry of this
                // train actually reaches it. Otherwise the planned track is used.
                if (currentEntry.getPassStationTrack() == null) {
                    return currentEntry.getStationTrack();
                }
                // TODO: Does this make sense?
                if (getTrainPathEntryFromStationTrack(currentEntry, Collections.singleton(currentEntry.getPassStationTrack())) == null) {
                    return currentEntry.getStationTrack();
                } else {
                    return currentEntry.getPassStationTrack();
                }
            case FIRST_TRAIN_ON_ALTERNATE:
                // Under FIRST_TRAIN_ON_ALTERNATE, when the planned track is the pass track, the
                // first alternate track is used, or the planned track if there is none.
                if (currentEntry.getPassStationTrack() == currentEntry.getStationTrack()) {
                    return Iterables.getFirst(currentEntry.getAlternateTracks(), currentEntry.getStationTrack());
                }
                return currentEntry.getStationTrack();
            case PLANNED_CROSSING_ON_PLANNED_TRACKS:
                return currentEntry.getStationTrack();
            default:
                return null;
        }
    }


    /**
     * This gives the track held back for the second train entering a crossing. For an unknown
     * crossing side it returns null.
     */
    MacroStationTrack getSecondEnteringTrainStationTrack(MacroTrainPathEntry currentEntry) {
        // Deadlocks should be detected at network level with longest to reactivate handling
        switch (crossingSide) {
            case FIRST_TRAIN_ON_DEFAULT:
                return currentEntry.getStationTrack();
            case FIRST_TRAIN_ON_ALTERNATE:
                return currentEntry.getPassStationTrack();
            case PLANNED_CROSSING_ON_PLANNED_TRACKS:
                return currentEntry.getStationTrack();
            default:
                return null;
        }
    }


    /**
     * The order of preference is the planned entry, then under FIRST_TRAIN_ON_DEFAULT the entry
     * reaching the pass track, then alternates in their given order. It returns null when all of
     * them are forbidden.
     */
    MacroTrainPathEntry getFirstAlternateStationTrack(MacroTrainPathEntry currentEntry, Collection<MacroStationTrack> forbiddenTracks) {
        Preconditions.checkNotNull(currentEntry);
        Preconditions.checkNotNull(forbiddenTracks);

        if (!forbiddenTracks.contains(currentEntry.getStationTrack())) {
            return currentEntry;
        }

        // Deadlocks should be detected at network level with longest to reactivate handling
        if (crossingSide == SingleTrackCrossingAlgorithmConfiguration.CrossingSide.FIRST_TRAIN_ON_DEFAULT &&
                !forbiddenTracks.contains(currentEntry.getPassStationTrack())) {
            // The pass track may have no matching entry, so a null result falls through to the
            // alternates.
            MacroTrainPathEntry ret = getTrainPathEntryFromStationTrack(currentEntry, Collections.singleton(
                    currentEntry.getPassStationTrack()));
            if (ret != null) {
                return ret;
            }
        }

        for (MacroTrainPathEntry entry : currentEntry.getAlternateEntries()) {
            if (!forbiddenTracks.contains(entry.getStationTrack())) {
                return entry;
            }
        }
        return null;
    }

    /**
     * This returns the planned entry or the first alternate whose track is in the set, and null
     * when none match.
     */
    MacroTrainPathEntry getTrainPathEntryFromStationTrack(MacroTrainPathEntry currentEntry,
                                                               Set<MacroStationTrack> tracks) {
        Preconditions.checkNotNull(currentEntry);
        Preconditions.checkNotNull(tracks);

        if (tracks.contains(currentEntry.getStationTrack())) {
            return currentEntry;
        }

        for (MacroTrainPathEntry entry : currentEntry.getAlternateEntries()) {
            if (tracks.contains(entry.getStationTrack())) {
                return entry;
            }
        }

        return null;
    }

    public void onTrainSpawn(SimTrain train, MacroTrainPathEntry currentEntry, AvailableMicroTrainPaths availablePaths) {
        // Routes are kept per path entry. Any earlier routes of this train are cleared first, so a
        // respawn does not leave stale routes behind.
        Preconditions.checkArgument(currentEntry.getStation() == macroStation);
        // Clear all existing routes for inbound trains
        clearTrainStationRoutes(train);
        // Compute inbound route and store into map
        // By default path is inbound, except for last train and departure trains.
        boolean addToInboundRoutes = true;
        if (currentEntry.isSegmentBoundary()) {
            Set<List<MicroRoute>> routeSet;
            if (currentEntry.isPass()) {
                // A pass at a segment boundary never stops in the station, so it records nothing.
                routeSet = Collections.EMPTY_SET;
                // Nothing to calculate, no way its inside the station
            } else if (currentEntry.isTurnback()) {
                routeSet = new LinkedHashSet<>();
                Set<List<MicroRoute>> arrivalRouteSet = availablePaths.findArrival(currentEntry);
                Set<List<MicroRoute>> departureRouteSet = availablePaths.findDeparture(currentEntry);
                // A inter-segment turnback train will arrive, and then depart. So we have to handle this.
                // This means appending arrival routes into departure routes
                // Generate the arrival & departure minimal route combinations
                for (List<MicroRoute> arrivalPath : arrivalRouteSet) {
                    for (List<MicroRoute> departurePath : departureRouteSet) {
                        // Check arrival path connects somewhere with departure path. Else we have track paths that don't intercept and we are not sure if the train takes one or the other.
                        // So, if theres no interception between the arrival and departure turnback maneuver, we discard that path
                        Joint departureStartingJoint = departurePath.get(0).getStartingVertex().getJoint();
                        boolean commonJoint = false;
                        for (MicroRoute mr : arrivalPath) {
                            if (mr.getVertices().stream().anyMatch(t -> t.getJoint() == departureStartingJoint)) {
                                // Arrival path contains any number of Vertex that have a target joint == departure joint.
                                commonJoint = true;
                            }
                        }
                        if (commonJoint) {
                            // Add as a single list
                            LinkedList<MicroRoute> route = new LinkedList<>(arrivalPath);
                            route.addAll(departurePath);
                            routeSet.add(route);
                        }
                    }
                }
            } else if (currentEntry.isArrival()) {
                routeSet = availablePaths.findArrival(currentEntry);
            } else {
                routeSet = availablePaths.findDeparture(currentEntry);
                // Departures start inside the station, so their routes are not stored as inbound.
                addToInboundRoutes = false;
            }
            // If no route available, nothing to compute that isn't already handled by AvailableRouteRequest
            computeRoutesForPathEntry(train, addToInboundRoutes, routeSet, currentEntry);
        } else {
            // These are all routes possible between inbound and outbound tracks. For this algorithm we are only interested for possible routes from inbound to current station and station exit
            Set<List<MicroRoute>> routeSet = availablePaths.findPassThrough(currentEntry);
            computeRoutesForPathEntry(train, addToInboundRoutes, routeSet, currentEntry);
            // Precalculate routes of alternate tracks so next station can take these values
            // TODO: Check if this makes sense
            for (MacroTrainPathEntry.AlternateMacroTrainPathEntry alternate : currentEntry.getAlternateEntries()) {
                // Alternate thread
                routeSet = availablePaths.findPassThrough(alternate);
                computeRoutesForPathEntry(train, addToInboundRoutes, routeSet, alternate);
            }
        }
    }

    void computeRoutesForPathEntry(SimTrain train,
                                   boolean addToInboundRoutes,
                                   Set<List<MicroRoute>> routeSet,
                                   MacroTrainPathEntry entry) {
        double trainsetLength = train.getCurrentTrainset().getLength();
        for (List<MicroRoute> routes : routeSet) {
            // Collection stops after the first route on this station that reaches the station
            // track and ends at a signal able to hold the train. For a pass the ending signal must
            // also not be inner. Later routes of the same path are then left out.
            boolean addToInboundRoutesForRoutes = addToInboundRoutes;
            // If origin, the train starts at the station track
            boolean stationTrackFound = entry.isOrigin();
            List<MicroRoute> inboundStationRoutes = new ArrayList<>();
            for (MicroRoute route : routes) {
                // TODO: This could be improved inner of station with multiple horizontal segments
                if (route.getStartingVertex().getJoint().getMacroStation() == macroStation) {
                    if (addToInboundRoutesForRoutes)  {
                        inboundStationRoutes.add(route);
                    }
                    if (Objects.equals(route.getMacroStationTrack(), entry.getStationTrack())) {
                        stationTrackFound = true;
                    }
                    // At least long enough train can stop. get the longest length that it can stop inside the station
                    // from entrance station signal, unless we want to leave straight away (passing home signal)
                    if (stationTrackFound &&
                            (route.getEndingSignal().getMaximumTrainLength() == null || route.getEndingSignal().getMaximumTrainLength().intValue() >= trainsetLength) &&
                            (!entry.isPass() || !route.getEndingSignal().isInnerSignal())) {
                        addToInboundRoutesForRoutes = false;
                    }
                }
            }

            if (!inboundStationRoutes.isEmpty()) {
                Set<List<MicroRoute>> setInboundAlternateRoutes = inboundTrainRoutes.get(entry) ;
                if (setInboundAlternateRoutes == null) {
                    setInboundAlternateRoutes = new LinkedHashSet<>();
                    inboundTrainRoutes.put(entry, setInboundAlternateRoutes);
                }
                // Theres always a possibility that a subset of inboundStationRoutes are included in
                // setInboundAlternateRoutes. As we only care about the longest path going inside the station, and inbound routes always start at station boundary
                // we remove those subsets in list and keep the largest possible list of route for that entry
                boolean validInboundStationRoutes = true;
                // Only the longest inbound lists are kept. For example, [b,c] is dropped when
                // [a,b,c] is stored. If [b,c] is stored and [a,b,c] arrives, [b,c] is removed and
                // [a,b,c] is added.
                for (Iterator<List<MicroRoute>> it = setInboundAlternateRoutes.iterator(); it.hasNext();) {
                    List<MicroRoute> path = it.next();
                    if (Collections.indexOfSubList(path, inboundStationRoutes) >= 0) {
                        // Ignore inboundStationRoutes as its inside (even more inside) some combination
                        validInboundStationRoutes = false;
                    }
                    // A match at position 0 removes nothing, so a stored list that is a prefix of
                    // the new one remains.
                    if (Collections.indexOfSubList(inboundStationRoutes, path) > 0) {
                        // If starting assignation in the middle of the list (pos > 0), its also a valid list to look when calculating inbound stuff
                        // Add only if we don't include inboundStationRoutes as a whole
                        // Which means remove path, and include inboundStationRoutes
                        validInboundStationRoutes = true;
                        it.remove();
                    }
                }

                if (validInboundStationRoutes) {
                    setInboundAlternateRoutes.add(inboundStationRoutes);
                }

                // Diverging overlaps must be longer always. This improves speed a lot.
                // Also, this takes into account the longest warner overlap (that ends at the longest)
                // I mean. Not exactly, but where it is interesting for dispatching can be resumed
                // like this:
                // Take the largest warner+overlap area that will not be occupied before
                // train arrives at the station signal. So:
                // - If overlap where current train wants to go is occupied when it goes out, then
                // trigger overlap occupied. as overlap is longer, there will be no path before
                // warner can be overlapped

                MicroRoute lastInboundRoute = inboundStationRoutes.get(inboundStationRoutes.size() - 1);
                if (lastInboundRoute.getRouteClassesConfiguration() != null) {
                    // Add overlap as specific as possible.
                    Optional<MainRouteClassConfiguration> mainConf =
                            lastInboundRoute.getRouteClassesConfiguration().getConfigurationIfEnabled(MainRouteClass.getInstance());
                    if (mainConf.isPresent()) {
                        if (lastInboundRoute.getOverlap() != null) {
                            // Ignore any preliminary complex overlap, just take the direct one.
                            // TODO: Take into account complex overlaps times other trains. I mean, time of complex overlap
                            // TODO: useful if it is at least larger than any other possible overlap time overlaying simultaneously.
                            // TODO: MicroRouteOverlapPath does not save information about what overlap
                            // TODO: caused the next area to be overlapped by direct overlap. :(
                            List<MicroRouteOverlapPath> pathList = lastInboundRoute.getOverlap().getPaths();
                            if (pathList != null && !pathList.isEmpty()) {
                                // A later path for the same entry replaces the overlap paths
                                // stored earlier.
                                inboundTrainOverlaps.put(entry, pathList);
                            }
                        }
                    }
                    // Record warner route presence
                    Optional<WarnerRouteClassConfiguration> warnerConf =
                            lastInboundRoute.getRouteClassesConfiguration().getConfigurationIfEnabled(WarnerRouteClass.getInstance());
                    if (warnerConf.isPresent()) {
                        // The flag is only ever set to true, never cleared, until the train is
                        // respawned. establishStationTracks reads it to add CONFLICT_ON_EXIT.
                        inboundTrainRouteWarnerRoutePresence.put(entry, true);
                    }
                }
            }
        }
    }

    // --- Train and train paths related methods --- //
    private void clearTrainStationRoutes(SimTrain train) {
        for (Iterator<Entry<MacroTrainPathEntry, Set<List<MicroRoute>>>> routeIterator =
                inboundTrainRoutes.entrySet().iterator(); routeIterator.hasNext(); ) {
            // Entries are matched by macro train, so routes stored for the train's alternate
            // entries are removed as well.
            if (Objects.equals(routeIterator.next().getKey().getMacroTrain(), train.getMacroTrain())) {
                routeIterator.remove();
            }
        }

        for (Iterator<Entry<MacroTrainPathEntry, List<MicroRouteOverlapPath>>> overlapIterator =
                inboundTrainOverlaps.entrySet().iterator(); overlapIterator.hasNext(); ) {
            if (Objects.equals(overlapIterator.next().getKey().getMacroTrain(), train.getMacroTrain())) {
                overlapIterator.remove();
            }
        }

        for (Iterator<Entry<MacroTrainPathEntry, Boolean>> warnerIterator = inboundTrainRouteWarnerRoutePresence.entrySet().iterator();
             warnerIterator.hasNext(); ) {
            if (Objects.equals(warnerIterator.next().getKey().getMacroTrain(), train.getMacroTrain())) {
                warnerIterator.remove();
            }
        }
    }
}
