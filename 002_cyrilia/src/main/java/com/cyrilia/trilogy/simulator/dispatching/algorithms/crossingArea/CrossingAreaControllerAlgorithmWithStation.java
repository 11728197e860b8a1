/*
 * Tracks trains through a crossing area of two junctions with a station between them, moving each
 * train through stages held in the maps and sets below: queued for entrance, asked to enter,
 * entered, and asked to exit. trainEnteringStation is called as a train reaches a station on its
 * path. At the train's first area entry it picks a station track, possibly an alternate one. At
 * its last area entry it adds interlocking rules that make the train wait for conflicting trains,
 * and it may turn a service stop into a pass. trainReservedHomeRoute then confirms each request
 * and clears the matching stage; asking to enter again before that confirmation throws.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms.crossingArea;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroLineSegment;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.simulation.MacroActualTrainsDispatchingRule;
import com.cyrilia.trilogy.simulator.SimulationException;
import com.cyrilia.trilogy.simulator.dispatching.InterlockingSimJunctionDispatcher;
import com.cyrilia.trilogy.simulator.dispatching.SimLineSegmentDispatcher;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcherTrainOrdering;
import com.cyrilia.trilogy.simulator.dispatching.algorithms.SingleTrackLinePriorityDispatcher;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRule;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CrossingAreaControllerAlgorithmWithStation implements CrossingAreaControllerAlgorithm {

    /**
     * Attached to every interlocking rule this class adds, so those rules can be traced to this
     * algorithm.
     */
    private final String ALGORITHM_NAME = "Crossing area / two junctions and a station in the middle";

    private final SimEntityFactory factory;
    /**
     * Junction dispatchers keyed by their macro station; registering a second dispatcher for the
     * same station replaces the first.
     */
    private final HashMap<MacroStation, InterlockingSimJunctionDispatcher> junctionDispatchers;

    /**
     * Stays null until set; while it is null the keep-order loop in createExitInterlockingRules is
     * skipped.
     */
    private Integer keepOrderDelayThreshold;

    /**
     * Trains that have not entered the area yet, with their area path entries; a train leaves this
     * map when it enters or is declared already in the station.
     */
    private final HashMap<SimTrain, CrossingAreaActualPathEntryWithStation> queuedForEntranceTrains;
    /**
     * Trains that have entered and not yet reserved their exit route; each entry here carries the
     * station track chosen on entrance.
     */
    private final HashMap<SimTrain, CrossingAreaActualPathEntryWithStation> trainsInsideCrossingArea;

    /**
     * Used only for its timetable and delay check in checkTimetableAndDelayConditions; its
     * threshold follows keepOrderDelayThreshold.
     */
    private final SingleTrackLinePriorityDispatcher singleTrackLinePriorityDispatcher;

    /**
     * Trains that asked to enter and have not yet reserved their home route; asking again while in
     * this set throws.
     */
    private final HashSet<SimTrain> trainAskToEnterCrossingArea;

    /**
     * Holds trains that are inside the area and may still ask to exit. The last-entry check
     * requires membership here, unless the train enters the area in the same call.
     */
    private final HashSet<SimTrain> trainEnteredCrossingArea;

    /**
     * Trains that asked to exit and have not yet reserved the exit route; trainReservedHomeRoute
     * treats their next reservation as leaving the area.
     */
    private final HashSet<SimTrain> trainAskToExitCrossingArea;

    public CrossingAreaControllerAlgorithmWithStation(
            SimEntityFactory factory,
            SimTrain train,
            HashMap<SimTrain, CrossingAreaActualPathEntryWithStation> trainEntries) {
        this.factory = factory;
        this.junctionDispatchers = new HashMap<>();
        this.queuedForEntranceTrains = new HashMap<>();
        this.trainsInsideCrossingArea = new HashMap<>();
        this.trainAskToEnterCrossingArea = new HashSet<>();
        this.trainEnteredCrossingArea = new HashSet<>();
        this.trainAskToExitCrossingArea = new HashSet<>();
        // Every train passed in starts as queued for entrance.
        this.queuedForEntranceTrains.putAll(trainEntries);

        this.singleTrackLinePriorityDispatcher = new SingleTrackLinePriorityDispatcher(factory, null, 0);
    }

    @Override
    public void queueTrain(SimTrain train, CrossingAreaActualPathEntry entry) {
        Preconditions.checkNotNull(train);
        Preconditions.checkNotNull(entry);
        // Entries must be CrossingAreaActualPathEntryWithStation; any other entry type fails this
        // cast.
        queuedForEntranceTrains.put(train, (CrossingAreaActualPathEntryWithStation) entry);
    }

    @Override
    public void trainAlreadyInStation(SimTrain train) {
        // Skips the entrance request: the train goes straight inside the area and counts as
        // entered, so its next last-area-entry call may ask to exit.
        CrossingAreaActualPathEntryWithStation e = queuedForEntranceTrains.remove(train);
        trainsInsideCrossingArea.put(train, e);
        trainEnteredCrossingArea.add(train);
    }

    @Override
    public void setKeepOrderDelayThreshold(Integer keepOrderDelayThreshold) {
        // Only the first non-null value takes effect, and later calls are then ignored. A null
        // argument leaves the field null and sets the dispatcher threshold to Integer.MIN_VALUE.
        if (this.keepOrderDelayThreshold == null) {
            this.keepOrderDelayThreshold = keepOrderDelayThreshold;
            singleTrackLinePriorityDispatcher.setDelayThreshold(keepOrderDelayThreshold == null ? Integer.MIN_VALUE : keepOrderDelayThreshold);
        }
    }

    @Override
    public MacroTrainPathEntry trainEnteringStation(
            MacroStation macroStation, double time,
            SimTrain train,
            SimStopSignal currentTargetSignal,
            MacroTrainActualPathEntry currentEntry) {
        // Returned as null when neither branch changes the train's path entry.
        MacroTrainPathEntry modifiedTrainEntry = null;
        // Lets a train whose first and last area entries are the same entry enter and exit in one
        // call, since it is not yet in trainEnteredCrossingArea then.
        boolean enteringNow = false;
        Preconditions.checkArgument(
                queuedForEntranceTrains.containsKey(train) || trainsInsideCrossingArea.containsKey(train));
        CrossingAreaActualPathEntryWithStation trainEntries = queuedForEntranceTrains.get(train);
        // Entrance branch: runs only for queued trains that reach their first area entry.
        if (trainEntries != null && trainEntries.isFirstAreaEntry(currentEntry)) {
            if (trainAskToEnterCrossingArea.contains(train)) {
                throw new RuntimeException("Train entering crossing area twice");
            }

            MacroTrainPathEntry alternateStationTrack = createEntranceInterlockingRules(time, train, currentTargetSignal, macroStation, trainEntries);
            if (alternateStationTrack == null) {
                // With no alternate, the first usable track is taken; an empty usable-track
                // collection throws NoSuchElementException here.
                trainEntries.setStationTrack(trainEntries.getUsableTracks().iterator().next());
            } else {
                modifiedTrainEntry = alternateStationTrack;
                trainEntries.setStationTrack(alternateStationTrack.getStationTrack());
            }

            // The train moves from the queue to the inside map before the exit check below, which
            // reads only the inside map.
            queuedForEntranceTrains.remove(train);
            trainAskToEnterCrossingArea.add(train);
            enteringNow = true;
            trainsInsideCrossingArea.put(train, trainEntries);
        }
        // Re-read from the inside map, so a train that entered in this call is seen here too.
        trainEntries = trainsInsideCrossingArea.get(train);
        if (trainEntries != null && trainEntries.isLastAreaEntry(currentEntry)) {
            // Exit needs the train to be entered (confirmed by a home-route reservation or
            // trainAlreadyInStation) or entering now, and not to have asked to exit already.
            if ((!trainEnteredCrossingArea.contains(train) && !enteringNow) || trainAskToExitCrossingArea.contains(train)) {
                throw new RuntimeException("Entering crossing area from unexpected station");
            }
            // Moves the train to the exit stage; its entry stays in the inside map until
            // trainReservedHomeRoute removes it.
            trainEnteredCrossingArea.remove(train);
            trainAskToEnterCrossingArea.remove(train);
            trainAskToExitCrossingArea.add(train);

            boolean activeDispatchingRules = false;
            // If the junction dispatcher at this station reports trains involved in dispatching
            // rules with this train, the exit rules also take those dispatching rules into
            // account.
            InterlockingSimJunctionDispatcher dispatcher = junctionDispatchers.get(currentEntry.getStation());
            if (dispatcher != null) {
                Set<SimTrain> trainsInvolved = dispatcher.getTrainsInvolvedInDispatchingRules(train, currentEntry);
                activeDispatchingRules = !trainsInvolved.isEmpty();
            }

            // No extra blocking trains are passed from here, so the blocking set starts empty.
            boolean removeStop = createExitInterlockingRules(time, train, currentTargetSignal, macroStation, trainEntries, Collections.EMPTY_SET, activeDispatchingRules);
            // A train that has already arrived keeps its stop; otherwise its entry is replaced by
            // one that passes with its planned departure time.
            if (removeStop && !currentEntry.isArrived()) {
                modifiedTrainEntry = currentEntry.toAlternate(c -> c.pass(currentEntry.getDepartureTime()));
            }
        }
        return modifiedTrainEntry;
    }

    @Override
    public void trainReservedHomeRoute(MacroStation macroStation, double time,
            SimTrain train) {
        Preconditions.checkArgument(
                queuedForEntranceTrains.containsKey(train) || trainsInsideCrossingArea.containsKey(train));
        // Confirms an entry request: a train whose area entry is its last entry leaves the area at
        // once; any other becomes entered and may ask to exit later.
        if (trainAskToEnterCrossingArea.contains(train)) {
            trainAskToEnterCrossingArea.remove(train);
            CrossingAreaActualPathEntryWithStation trainEntries = trainsInsideCrossingArea.get(train);
            if (trainEntries.isLastEntry()) {
                trainsInsideCrossingArea.remove(train);
            } else {
                trainEnteredCrossingArea.add(train);
            }
        } else if (trainAskToExitCrossingArea.contains(train)) {
            // Confirms an exit request: the train leaves the area, and if an exit line dispatcher
            // exists and still has the train queued, the train is stacked on that line.
            trainAskToExitCrossingArea.remove(train);
            CrossingAreaActualPathEntryWithStation entry = trainsInsideCrossingArea.remove(train);
            MacroLineSegment exitLineSegment = entry.getDispatcherExitLineSegment();
            SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment, SimLineSegmentDispatcher.class);
            if (exitLineDispatcher != null && exitLineDispatcher.isTrainQueued(train)) {
                exitLineDispatcher.stackTrain(train);
            }
        } else {
            // A reservation by a train in neither request stage is treated as a signal setup
            // error.
            throw new SimulationException("Train %s reserved an unexpected home/exit route, check home signals of %s or its neighboring junctions", train, macroStation);
        }
    }

    /**
     * Chooses the station track for a train entering the area. Returns null for a last entry or
     * when no alternate is chosen, and otherwise an entry on a track outside the used set.
     */
    public MacroTrainPathEntry createEntranceInterlockingRules(double time,
            SimTrain train,
            SimStopSignal currentTargetSignal,
            MacroStation macroStation,
            CrossingAreaActualPathEntryWithStation currentEntry) {
        if (currentEntry.isLastEntry()) {
            return null;
        }

        MacroTrainPathEntry entry = null;

        MacroTrainActualPathEntry nextStationEntry = currentEntry.getDispatcherNextEntry();
        MacroStation nextStation = nextStationEntry.getStation();
        MacroTrainActualPathEntry previousStationEntry = currentEntry.getDispatcherPreviousEntry();
        MacroStation previousStation = previousStationEntry.getStation();

        SimStationDispatcherTrainOrdering nextStationDispatcher = factory.createEntityFor(nextStation, SimStationDispatcherTrainOrdering.class);

        // Track avoidance runs only when the next station's dispatcher controls the line segment;
        // on the other branch entry stays null.
        if (nextStationDispatcher.isLineSegmentControllingDispatcher()) {
            MacroLineSegment exitLineSegment = currentEntry.getDispatcherExitLineSegment();
            SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment, SimLineSegmentDispatcher.class);

            // Starts with the tracks held by trains already inside the area; the entering train is
            // not in that map yet.
            HashSet<MacroStationTrack> usedAlternateTrainEntryTrack = new HashSet<>();
            for (CrossingAreaActualPathEntryWithStation otherEntry : trainsInsideCrossingArea.values()) {
                MacroStationTrack otherTrack = otherEntry.getStationTrack();
                usedAlternateTrainEntryTrack.add(otherTrack);
            }

            List<SimLineSegmentDispatcher.LineTrain> incomingTrains = exitLineDispatcher.getIncomingLineTrains(currentEntry.getLastStation());
            // Each incoming train on the exit line that is still queued for entrance gets the
            // first track left free, so this train avoids that track too. Example: trains inside
            // hold tracks 1 and 2 and an incoming queued train can use 2 or 3, so 3 is reserved
            // and this train needs a track outside 1, 2 and 3.
            for (SimLineSegmentDispatcher.LineTrain lineTrain : incomingTrains) {
                CrossingAreaActualPathEntryWithStation conflictingCrossingAreaActualPathEntry = queuedForEntranceTrains.get(lineTrain.getTrain());
                if (conflictingCrossingAreaActualPathEntry != null) {
                    List<MacroStationTrack> incomingAlternates = conflictingCrossingAreaActualPathEntry.getUsableStationTracks(usedAlternateTrainEntryTrack);
                    if (incomingAlternates.isEmpty()) {
                        // no free track left for the incoming train
                        entry = conflictingCrossingAreaActualPathEntry.getAlternateStationTrackEntry(usedAlternateTrainEntryTrack);
                    } else {
                        // reserve the first free track for the incoming train
                        usedAlternateTrainEntryTrack.add(incomingAlternates.get(0));
                    }
                }
            }
            // Whenever any track is used or reserved, this train's entry is replaced by one on a
            // track outside the set, overriding any value set in the loop.
            if (!usedAlternateTrainEntryTrack.isEmpty()) {
                entry = currentEntry.getAlternateStationTrackEntry(usedAlternateTrainEntryTrack);
            }

        } else {
            // identify trains that might conflict in the second junction dispatcher, and that are passing this one
            for (Map.Entry<SimTrain, CrossingAreaActualPathEntryWithStation> e : queuedForEntranceTrains.entrySet()) {
                CrossingAreaActualPathEntryWithStation candidateConflictingEntry = e.getValue();
                MacroTrainActualPathEntry conflictingTrainPreviousStationEntry = candidateConflictingEntry.getDispatcherPreviousEntry();
                MacroStation conflictingTrainPreviousStation = conflictingTrainPreviousStationEntry.getStation();
                SimStationDispatcherTrainOrdering conflictingTrainPreviousStationDispatcher = factory.createEntityFor(conflictingTrainPreviousStation, SimStationDispatcherTrainOrdering.class);
                if (conflictingTrainPreviousStationDispatcher.isLineSegmentControllingDispatcher()) {
                    if (conflictingTrainPreviousStation != previousStation) {

                        HashSet<MacroStationTrack> alternateTracks = new HashSet<>();
                        alternateTracks.add(candidateConflictingEntry.getStationTrack());

                        alternateTracks.remove(currentEntry.getStationTrack());
                        if (alternateTracks.isEmpty()) {
                            if (candidateConflictingEntry.getArrivalTime() != null
                                    && candidateConflictingEntry.getArrivalTime() < currentEntry.getArrivalTime()) {
                            }
                        }
                    }
                }
            }
        }
        // A null result makes trainEnteringStation fall back to the first usable track.
        return entry;
    }

    /**
     * Adds rules ordering this train's ENTER event after the ENTER events of conflicting trains,
     * and returns true when the exit area entry is a service stop that may be passed. Returns
     * false whenever the next station's dispatcher does not control the line segment.
     */
    public boolean createExitInterlockingRules(double time,
            SimTrain train,
            SimStopSignal currentTargetSignal,
            MacroStation macroStation,
            CrossingAreaActualPathEntryWithStation currentEntry,
            Set<SimTrain> exitBlockingTrains,
            boolean trainBlockedByDispRule) {
        boolean removeStop = false;
        MacroTrainActualPathEntry nextStationEntry = currentEntry.getDispatcherNextEntry();
        MacroStation nextStation = nextStationEntry.getStation();
        SimStationDispatcherTrainOrdering nextStationDispatcher = factory.createEntityFor(nextStation, SimStationDispatcherTrainOrdering.class);
        MacroLineSegment exitLineSegment = null;
        SimLineSegmentDispatcher exitLineDispatcher = null;

        if (nextStationDispatcher.isLineSegmentControllingDispatcher()) {
            exitLineSegment = currentEntry.getDispatcherExitLineSegment();
            exitLineDispatcher = factory.createEntityFor(exitLineSegment, SimLineSegmentDispatcher.class);
        }

        SimInterlocking interlocking = currentTargetSignal.getInterlocking();
        // Ordered set without duplicates of the trains this one must follow; it is passed to the
        // exit line dispatcher at the end.
        LinkedHashSet<SimTrain> allBlockingTrain = new LinkedHashSet<>(exitBlockingTrains);
        Collection<SimTrain> blockingTrains = nextStationDispatcher.canLetTrainDepart(time, train, nextStationEntry, macroStation);
        for (SimTrain blockingTrain : blockingTrains) {
            // Blocking trains that are not queued for entrance are skipped here; each queued one
            // gets a rule and joins the blocking set.
            CrossingAreaActualPathEntryWithStation blockingTrainPathEntry = queuedForEntranceTrains.get(blockingTrain);
            if (blockingTrainPathEntry != null) {
                InterlockingRule interlockingRule = InterlockingRuleBuilder.rule(train, InterlockingRuleBuilder.Event.ENTER, InterlockingRuleBuilder.Timing.AFTER, blockingTrain, InterlockingRuleBuilder.Event.ENTER)
                        .withDispatcherAlgorithm(ALGORITHM_NAME);
                interlocking.addInterlockingRule(time, interlockingRule);
                allBlockingTrain.add(blockingTrain);
            }
        }

        if (exitLineDispatcher != null) {
            // Adding exitBlockingTrains again has no effect, since the set already holds them.
            allBlockingTrain.addAll(exitBlockingTrains);
            // make the current train wait for queued trains that pass the timetable and delay checks
            Set<SimTrain> alreadyCreatedRules = new HashSet<>();

            // Keeps the order only for trains within the threshold: with a threshold of 120, a
            // delay of 90 runs the loop and a delay of 150 skips it.
            Integer thisDelay = currentEntry.getEstimatedArrivalDelay();
            if (keepOrderDelayThreshold != null && thisDelay != null && thisDelay <= keepOrderDelayThreshold) {
                for (Map.Entry<SimTrain, CrossingAreaActualPathEntryWithStation> e : queuedForEntranceTrains.entrySet()) {
                    CrossingAreaActualPathEntryWithStation candidateEntry = e.getValue();
                    // No keep-order rule is made when this train's entry is a destination, or when
                    // the candidate's entry is a destination or a turnback.
                    if (e.getKey() != train && !currentEntry.isDestination() && !candidateEntry.isDestination() && !candidateEntry.isTurnback()) {
                        if (checkTimetableAndDelayConditions(time, (StopSignal) currentTargetSignal.getSignallingSignal(), currentEntry, candidateEntry)) {
                            SimTrain blockingTrain = e.getKey();
                            // Trains already queued on the exit line are left to canSendTrainAfter
                            // below; each rule made here is recorded so that no second rule is
                            // made there.
                            if (!exitLineDispatcher.isTrainQueued(blockingTrain)) {
                                InterlockingRule interlockingRule = InterlockingRuleBuilder.rule(train, InterlockingRuleBuilder.Event.ENTER, InterlockingRuleBuilder.Timing.AFTER, blockingTrain, InterlockingRuleBuilder.Event.ENTER)
                                        .withDispatcherAlgorithm(ALGORITHM_NAME);
                                interlocking.addInterlockingRule(time, interlockingRule);
                                allBlockingTrain.add(blockingTrain);

                                alreadyCreatedRules.add(blockingTrain);
                            }
                        }
                    }
                }
            }
            // For each dispatching rule in effect whose last entry is this train entering, trains
            // asking this junction for entrance that match the rule's first entry, by macro train
            // and entry index, join the blocking set without getting a rule here.
            if (trainBlockedByDispRule) {
                for (MacroActualTrainsDispatchingRule rule : currentEntry.getDispatchingRulesInEffect(macroStation)) {
                    if (rule.getLastDispatchingRuleEntry().isEnter()) {
                        if (rule.getLastDispatchingRuleEntry().getMacroTrain() == train.getMacroTrain()) {
                            // check if the train must enter before
                            if (junctionDispatchers.containsKey(macroStation)) {
                                InterlockingSimJunctionDispatcher dispatcher = junctionDispatchers.get(macroStation);
                                for (Map.Entry<SimTrain, MacroTrainActualPathEntry> askEntry : dispatcher.getAskForEntranceTrains().entrySet()) {
                                    SimTrain trainToEnter = askEntry.getKey();
                                    if (rule.getFirstDispatchingRuleEntry().getMacroTrain() == trainToEnter.getMacroTrain()
                                            && rule.getFirstDispatchingRuleEntry().getEntryIndex() == askEntry.getValue().getIndex()) {
                                        allBlockingTrain.add(trainToEnter);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The exit line dispatcher returns the trains this one must follow onto the line; each
            // gets a rule unless the keep-order loop already made one.
            Set<SimTrain> incomingTrains = exitLineDispatcher.canSendTrainAfter(train, nextStationEntry, allBlockingTrain, macroStation);
            for (SimTrain incomingTrain : incomingTrains) {
                if (!alreadyCreatedRules.contains(incomingTrain)) {
                    InterlockingRule interlockingRule = InterlockingRuleBuilder.rule(train, InterlockingRuleBuilder.Event.ENTER, InterlockingRuleBuilder.Timing.AFTER, incomingTrain, InterlockingRuleBuilder.Event.ENTER)
                            .withDispatcherAlgorithm(ALGORITHM_NAME);
                    interlocking.addInterlockingRule(time, interlockingRule);
                }
            }

            // Check if remove stop
            if (currentEntry.getExitAreaEntry().isServiceStop()) {
                // try to remove the stop
                removeStop = true;
            }
        }
        // removeStop can be true only when an exit line dispatcher was found.
        return removeStop;
    }

    @Override
    public void addJunctionDispatcher(InterlockingSimJunctionDispatcher junctionDispatcher) {
        junctionDispatchers.put(junctionDispatcher.getMacroStation(), junctionDispatcher);
    }

    @Override
    public Iterable<InterlockingSimJunctionDispatcher> getJunctionDispatchers() {
        // Returns the map's live values view, so dispatchers registered later also show through
        // it.
        return junctionDispatchers.values();
    }

    /**
     * Delegates to the single-track dispatcher, comparing this train's exit area entry with the
     * candidate's entrance area entry.
     */
    public boolean checkTimetableAndDelayConditions(double time, StopSignal stopSignal, CrossingAreaActualPathEntryWithStation currentEntry, CrossingAreaActualPathEntryWithStation candidateEntry) {
        return singleTrackLinePriorityDispatcher.checkTimetableAndDelayConditions(
                time,
                stopSignal,
                currentEntry.getExitAreaEntry(), candidateEntry.getEntranceAreaEntry());
    }

}
