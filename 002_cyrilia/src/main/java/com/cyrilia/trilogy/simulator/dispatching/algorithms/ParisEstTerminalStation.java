package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.dispatching.TerminalStationAlgorithmConfiguration;
import com.cyrilia.trilogy.micro.model.items.Joint;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.micro.model.items.signals.MovementAuthoritySignal;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.simulation.MacroActualTrainsDispatchingRule;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcherTrainOrdering;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dispatching algorithm for Paris-est terminal station.
 *
 */
public class ParisEstTerminalStation implements TerminalStation {

    /**
     * Algorithm name
     */
    private final String ALGORITHM_NAME = "Paris-est terminal station dispatcher";

    /**
     * Reference MacroStation
     */
    private final MacroStation macroStation;

    /**
     * Factory used to get needed objects.
     */
    private final SimEntityFactory factory;

    /**
     * Micro.
     */
    private final Micro micro;

    /**
     * Reference to station algorithm data.
     */
    private final StationAlgorithmsData stationAlgorithmsData;

    /**
     * Reference to Simulation Station dispatcher algorithm, used to evaluate
     * trains exit order and conflicts.
     */
    private final SimStationDispatcherTrainOrdering simStationDispatcher;

    /**
     * The logger.
     */
    private final Logger logger = LoggerFactory.getLogger(StandardTerminalStation.class);

    /**
     * The referenceEdgeResolver.
     */
    private final EntranceTrackChecker referenceEdgeResolver;

    /**
     * Departing trains that are in dispatching Area.
     */
    private final Map<SimTrain, MacroTrainActualPathEntry> departingTrains;

    /**
     * List of departure times; value is the list of trains departing at the
     * time.
     */
    private final NavigableMap<Integer, Set<SimTrain>> departureTimes;

    /**
     * Arriving trains that are in dispatching Area.
     */
    private final Map<SimTrain, MacroTrainActualPathEntry> arrivingTrains;

    /**
     * List of arrives times; value is the list of trains arriving at the time.
     */
    private final NavigableMap<Integer, Set<SimTrain>> arrivalTimes;

    /**
     * Set of alternate train's Micro paths between arrival signal and
     * (actual) arrival platform.
     */
    private final Map<MacroTrainPathEntry, Set<List<MicroRoute>>> trainStationHomeRoutes;

    /**
     * Set of alternate train's Micro paths between (actual) departure
     * platform and departure signal.
     */
    private final Map<MacroTrainPathEntry, Set<List<MicroRoute>>> trainStationExitRoutes;

    /**
     * Similar to trainStationHomeRoutes; this set is used to provide already
     * reserved routes to simulator.
     */
    private final Map<MacroTrainPathEntry, Set<List<MicroRoute>>> selectableTrainStationHomeRoutes;

    /**
     * Similar to trainStationExitRoutes; this set is used to provide already
     * reserved routes to simulator.
     */
    private final Map<MacroTrainPathEntry, Set<List<MicroRoute>>> selectableTrainStationExitRoutes;

    /**
     * List of trains waiting to enter station/dispatching area.
     */
    private final Map<SimTrain, SimStopSignal> trainsWaitingToEnterStation;

    /**
     * Set of trains involved in an already inserted interlocking rule.
     */
    private final Set<SimTrain> trainsInvolvedInRule;

    /**
     *
     * Micro conflict classification.
     */
    enum ConflictResult {

        /**
         * No conflict type.
         */
        NO_CONFLICT,

        /**
         * Possible conflict, cannot say anything regarding trains priority.
         */
        POSSIBLE_CONFLICT,

        /**
         * Guaranteed conflict between trains.
         */
        GUARANTEED_CONFLICT,

        /**
         * New entering train should enter before the other train leaves.
         */
        SHOULD_ENTER_BEFORE_LEAVE

    }

    /**
     * Micro conflicts type.
     */
    enum ConflictType {

        /**
         * No conflict type.
         */
        NO_CONFLICT,
        /**
         * Simple conflict.
         */
        SIMPLE_CONFLICT,

        /**
         * Conflict type between two opposite line tracks.
         */
        LINE_TRACK_CONFLICT
    }

    /**
     * Constructor
     *
     * @param macroStation Reference Macro Station.
     * @param configuration The Configuration
     * @param factory the simulation factory
     * @param micro The micro
     * @param simStationDispatcher The simStationDispatcher
     * @param stationAlgorithmsData The stationAlgorithmsData.
     */
    public ParisEstTerminalStation(MacroStation macroStation,
            TerminalStationAlgorithmConfiguration configuration,
            SimEntityFactory factory,
            Micro micro,
            SimStationDispatcherTrainOrdering simStationDispatcher,
            StationAlgorithmsData stationAlgorithmsData) {
        super();
        this.macroStation = macroStation;
        this.factory = factory;
        this.micro = micro;
        this.stationAlgorithmsData = stationAlgorithmsData;
        this.simStationDispatcher = simStationDispatcher;
        this.referenceEdgeResolver = new EntranceTrackChecker(configuration.getEntranceTrackCheckerDeepness());
        this.departingTrains = new LinkedHashMap<>();
        this.arrivingTrains = new LinkedHashMap<>();
        this.departureTimes = new TreeMap<>();
        this.arrivalTimes = new TreeMap<>();
        this.trainStationHomeRoutes = new LinkedHashMap<>();
        this.trainStationExitRoutes = new LinkedHashMap<>();
        this.selectableTrainStationHomeRoutes = new LinkedHashMap<>();
        this.selectableTrainStationExitRoutes = new LinkedHashMap<>();
        this.trainsWaitingToEnterStation = new LinkedHashMap<>();
        this.trainsInvolvedInRule = new LinkedHashSet<>();
    }

    @Override
    public void createExitTrainInterlockingRules(double time, SimTrain train, SimStopSignal currentTargetSignal, MacroTrainActualPathEntry currentEntry) {
        SimInterlocking interlocking = currentTargetSignal.getInterlocking();

        // checking if we're running late and other trains are in conflict
        MacroTrainActualPathEntry plannedDeparturePathEntry = departingTrains.get(train);
        if (plannedDeparturePathEntry != null && !arrivalTimes.isEmpty()
                && !trainsInvolvedInRule.contains(train)) { // only interlock once exit, and not at every cycle

            // conflicting entering trains on focus
            int departureTime = plannedDeparturePathEntry.getDepartureTime();
            // Walks arrival times in ascending order up to, but excluding, the planned departure
            // time. The break at the end of the body is what stops the walk at the last key,
            // because higherEntry returns null past it and the update expression would throw.
            for (int nextArrTime = arrivalTimes.firstEntry().getKey();
                    nextArrTime < departureTime;
                    nextArrTime = arrivalTimes.higherEntry(nextArrTime).getKey()) {
                for (SimTrain conflictingTrain : arrivalTimes.get(nextArrTime)) {
                    MacroTrainActualPathEntry conflictingTrainEntry = arrivingTrains.get(conflictingTrain);
                    // Passing true makes the arriving train's home routes the comparison set. Both
                    // the departing and the arriving train's selectable sets may be narrowed as a
                    // side effect.
                    ConflictResult conflict = checkExitConflict(currentEntry, conflictingTrainEntry, true);
                    if (conflict != ConflictResult.NO_CONFLICT) {
                        if (!trainsInvolvedInRule.contains(conflictingTrain)) {
                            // checking if the conflicting train is heading to a different stationTrack
                            if (verifyTrainsHasDifferentPlatforms(currentEntry, conflictingTrainEntry)) {
                                // checking if conflicting train is the next to enter
                                if (verifyConflictingTrainIsTheNextToEnter(
                                        conflictingTrain, conflictingTrainEntry, arrivingTrains)) {
                                    // checking if these trains are involved in manual dispatching rules
                                    if (!stationAlgorithmsData.getTrainsInvolvedInManualDispatchingRules(conflictingTrain, conflictingTrainEntry, true).contains(train)) {
                                        logger.debug(conflict.toString()
                                                + " between train " + train.getTrainNumber() + " and "
                                                + conflictingTrain.getTrainNumber());

                                        // A rule is only created for guaranteed conflicts.
                                        // POSSIBLE_CONFLICT and SHOULD_ENTER_BEFORE_LEAVE are
                                        // logged but produce no rule.
                                        if (conflict == ConflictResult.GUARANTEED_CONFLICT) {
                                            boolean ruleConflict;
                                            ruleConflict = false;
                                            // Dispatching rules are matched by reference identity
                                            // on path entries, not by equality.
                                            for (MacroActualTrainsDispatchingRule rule : currentEntry.getDispatchingRulesInEffect()) {
                                                // a dispatching rule is in conflict if it goes from
                                                // the current entry to the conflicting train entry
                                                ruleConflict |= rule.getFirstPathEntry() == currentEntry
                                                        && rule.getLastPathEntry() == conflictingTrainEntry;
                                            }
                                            if (!ruleConflict) {
                                                // Both trains are marked before the rule is created
                                                // so that neither is considered again until it
                                                // reserves a route, turns back or enters the station
                                                // area.
                                                trainsInvolvedInRule.add(train);
                                                trainsInvolvedInRule.add(conflictingTrain);
                                                stationAlgorithmsData.createInterlockingRule(
                                                        time,
                                                        interlocking,
                                                        train,
                                                        currentEntry,
                                                        InterlockingRuleBuilder.Event.EXIT,
                                                        InterlockingRuleBuilder.Timing.AFTER,
                                                        conflictingTrain,
                                                        conflictingTrainEntry,
                                                        InterlockingRuleBuilder.Event.ENTER,
                                                        null,
                                                        ALGORITHM_NAME);
                                            }// else already there's a rule regarding these two trains
                                        }// else possible conflict!
                                    }// else manual dispatching rules intervened
                                }// else it's not the turn of the conflicting train
                            }// else the two trains are heading for the same platform
                        }// else these two trains are already involved in a rule!
                    }// else no conflict whatsoever, keep moving!
                }
                // Without this check, the loop update would call getKey on a null entry once the
                // last arrival time has been processed.
                if (arrivalTimes.higherEntry(nextArrTime) == null) {
                    break;
                }
            }
        }

        // checking conflicts with trains waiting to enter, using the first exit path only
        Set<List<MicroRoute>> setAlternateRoutes = trainStationExitRoutes.get(currentEntry);
        if (setAlternateRoutes != null && !setAlternateRoutes.isEmpty()) {
            // Only the first exit path in iteration order is checked. This set may already have
            // been narrowed by checkExitConflict.
            List<MicroRoute> exitPath = setAlternateRoutes.iterator().next();
            for (Map.Entry<SimTrain, SimStopSignal> e : trainsWaitingToEnterStation.entrySet()) {
                // A rule is added for every waiting train whose signal joint lies on the exit
                // path, even if the train is already in trainsInvolvedInRule. The rule carries no
                // path entry for the waiting train.
                if (isPathBlockedBySignal(exitPath, e.getValue())) {
                    // this means that you cannot exit because of a waiting train that entered
                    // This relies on the fact that trains will request entrance in time of arrival at station (sort of)
                    trainsInvolvedInRule.add(train);
                    trainsInvolvedInRule.add(e.getKey());
                    stationAlgorithmsData.createInterlockingRule(
                            time,
                            interlocking,
                            train,
                            currentEntry,
                            InterlockingRuleBuilder.Event.EXIT,
                            InterlockingRuleBuilder.Timing.AFTER,
                            e.getKey(),
                            null,
                            InterlockingRuleBuilder.Event.ENTER,
                            null,
                            ALGORITHM_NAME);
                }
            }
        }
    }

    /**
     * Helper method that tells us if we can trust signals to keep out trains.
     * This relies on behaviour of SimStopSignals
     *
     * @param path the MicroRoute path
     * @param sig the SimStopSignal
     * @return true if you cannot exit.
     */
    private boolean isPathBlockedBySignal(List<MicroRoute> path, SimStopSignal sig) {

        // The cast assumes the signalling signal of every SimStopSignal passed here is a
        // MovementAuthoritySignal; any other type throws ClassCastException.
        Joint signalJoint = ((MovementAuthoritySignal) sig.getSignallingSignal()).getVertex().getJoint();
        for (MicroRoute r : path) {
            for (Vertex v : r.getVertices()) {
                // Joints are compared by identity. The path counts as blocked when any vertex of
                // any route sits on the signal's joint.
                if (signalJoint == v.getJoint()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public MacroTrainPathEntry createEnteringTrainInterlockingRules(double time, SimTrain train, SimStopSignal currentTargetSignal, MacroTrainActualPathEntry currentEntry) {
        Preconditions.checkNotNull(train);
        Preconditions.checkNotNull(currentEntry);

        // NB: entry is currentEntry as default, if a better alternative is found 
        // it will be used
        trainsWaitingToEnterStation.put(train, currentTargetSignal);
        SimInterlocking interlocking = currentTargetSignal.getInterlocking();

        // linear scan of the alternate entries if the platform of currentEntry is already assigned
        MacroTrainPathEntry entry = currentEntry;
        // Alternates are only considered when the train has no platform yet and the current
        // platform is already held by another train. When several alternates qualify, the last one
        // in iteration order wins, not the first.
        if (stationAlgorithmsData.getAssignedPlatform(train) == null
                && stationAlgorithmsData.getAssignedPlatformsMap().containsValue(currentEntry.getStationTrack())) {
            for (MacroTrainPathEntry.AlternateMacroTrainPathEntry alternateEntry : currentEntry.getAlternateEntries()) {
                if (!stationAlgorithmsData.getAssignedPlatformsMap().containsValue(alternateEntry.getStationTrack())
                        && isHomeRouteFeasible(alternateEntry)) {
                    entry = alternateEntry;
                }
            }
        }

        // The same train is not interlocked twice: once it appears in trainsInvolvedInRule, the
        // whole scan is skipped until the set is cleared for it.
        if (!departureTimes.isEmpty() // checking conflicts with already departed trains, in this case
                && !trainsInvolvedInRule.contains(train)) { // only interlock once entrance, and not at every cycle

            // conflicting exiting trains on focus
            int arrivalTime = entry.getArrivalTime();
            // Same ascending walk as on exit, this time over departure times strictly before the
            // chosen entry's arrival time. The break at the end of the body prevents a null
            // dereference after the last key.
            for (int nextDepTime = departureTimes.firstEntry().getKey();
                    nextDepTime < arrivalTime;
                    nextDepTime = departureTimes.higherEntry(nextDepTime).getKey()) {
                for (SimTrain conflictingTrain : departureTimes.get(nextDepTime)) {
                    MacroTrainActualPathEntry conflictingTrainEntry = departingTrains.get(conflictingTrain);
                    // Passing false compares the entering train's home routes against the
                    // departing train's exit routes.
                    ConflictResult conflict = checkHomeConflict(entry, conflictingTrainEntry, false);
                    if (conflict != ConflictResult.NO_CONFLICT) {
                        if (!trainsInvolvedInRule.contains(conflictingTrain)
                                && !stationAlgorithmsData.getTrainsInvolvedInManualDispatchingRules(conflictingTrain, conflictingTrainEntry, false).contains(train)) {
                            logger.debug(conflict.toString()
                                    + " between train " + train.getTrainNumber() + " and "
                                    + conflictingTrain.getTrainNumber());

                            // No interlocking rule is scheduled when the exit path of the
                            // departing train is already blocked by the entering train's signal
                            Set<List<MicroRoute>> setAlternateRoutes = trainStationExitRoutes.get(conflictingTrainEntry);
                            if (setAlternateRoutes != null && !setAlternateRoutes.isEmpty()) {
                                List<MicroRoute> exitPath = setAlternateRoutes.iterator().next();
                                // When the departing train's first exit path crosses the entering
                                // train's own stop signal, the red signal already orders the two
                                // trains, so no rule is added.
                                if (conflict != ConflictResult.GUARANTEED_CONFLICT
                                        || isPathBlockedBySignal(exitPath, currentTargetSignal)) { // here our red signal will do its fair share of parking!
                                } else {
                                    boolean ruleConflict;
                                    ruleConflict = false;
                                    // Rules are read from currentEntry even when entry was
                                    // switched to an alternate, and they are matched by identity
                                    // against currentEntry.
                                    for (MacroActualTrainsDispatchingRule rule : currentEntry.getDispatchingRulesInEffect()) {
                                        // a dispatching rule is in conflict if it goes from
                                        // the current entry to the conflicting train entry
                                        ruleConflict |= rule.getFirstPathEntry() == currentEntry
                                                && rule.getLastPathEntry() == conflictingTrainEntry;
                                    }
                                    if (!ruleConflict) {
                                        trainsInvolvedInRule.add(train);
                                        trainsInvolvedInRule.add(conflictingTrain);
                                        // The rule is keyed on currentEntry, not on the possibly
                                        // substituted alternate entry.
                                        stationAlgorithmsData.createInterlockingRule(
                                                time,
                                                interlocking,
                                                train,
                                                currentEntry,
                                                InterlockingRuleBuilder.Event.ENTER,
                                                InterlockingRuleBuilder.Timing.AFTER,
                                                conflictingTrain,
                                                conflictingTrainEntry,
                                                InterlockingRuleBuilder.Event.EXIT,
                                                null,
                                                ALGORITHM_NAME);
                                    }// else already there's a rule regarding these two trains!
                                }// else possible conflict!
                            }// else nothing to do!
                        }// else these two trains are already involved in a rule!
                    }// else no conflict whatsoever, keep moving!
                }
                if (departureTimes.higherEntry(nextDepTime) == null) {
                    break;
                }
            }
        }
        // Returns either currentEntry or the chosen alternate. Callers should use this return
        // value to route the train.
        return entry;
    }

    /**
     * Verifies if firstTrain and secondTrain has different platforms assigned
     *
     * @param firstEntry The firstEntry.
     * @param secondEntry The secondTrain.
     * @return true if firstTrain and secondTrain has different platforms
     * assigned
     */
    boolean verifyTrainsHasDifferentPlatforms(MacroTrainActualPathEntry firstEntry,
            MacroTrainActualPathEntry secondEntry) {
        Preconditions.checkNotNull(firstEntry);
        Preconditions.checkNotNull(secondEntry);
        // Both entries must belong to the same station; otherwise an IllegalArgumentException is
        // thrown. Platforms are compared by reference.
        Preconditions.checkArgument(firstEntry.getStation() == secondEntry.getStation());
        return firstEntry.getStationTrack() != secondEntry.getStationTrack();
    }

    /**
     * Verifies if conflictingTrain train is the next to enter macroStation
     * station
     *
     * @param train The train.
     * @param currentEntry The currentEntry.
     * @param notAlreadyEnteredTrains The trains not yet entered.
     * @return true if conflictingTrain train is the next to enter
     * macroStation station.
     *
     */
    boolean verifyConflictingTrainIsTheNextToEnter(
            SimTrain train,
            MacroTrainActualPathEntry currentEntry,
            Map<SimTrain, MacroTrainActualPathEntry> notAlreadyEnteredTrains) {

        Preconditions.checkNotNull(train);
        Preconditions.checkNotNull(currentEntry);
        // With an empty map, or when no other train shares an entrance track, the result is true.
        boolean ret = true;
        for (Map.Entry<SimTrain, MacroTrainActualPathEntry> candidateCrossingTrain : notAlreadyEnteredTrains.entrySet()) {
            if (candidateCrossingTrain.getKey() != train) {
                MacroTrainActualPathEntry candidateActualPathEntry = candidateCrossingTrain.getValue();
                // Only trains arriving over the same entrance track as currentEntry, as judged by
                // the checker at the configured deepness, can make the train lose its turn.
                if (referenceEdgeResolver.checkEntranceTrack(candidateActualPathEntry, currentEntry)) {
                    // Every such candidate must order after the given train. A single non-FIRST
                    // answer makes the result false.
                    ret &= simStationDispatcher.whichTrainExitedFirst(train, candidateCrossingTrain.getKey())
                            == SimStationDispatcherTrainOrdering.ExitOrderResponse.FIRST;
                }
            }
        }
        return ret;
    }

    @Override
    public void trainExitedDispatchingArea(SimTrain train, MacroTrainPathEntry currentEntry) {
        // not needed at the moment
    }

    @Override
    public void trainReservedExitRoute(SimTrain train) {
        // we can now confidently remove it from the departure times list
        Integer toBeRemovedTime = null;
        // A train appears under only one departure time, so the scan stops as soon as that time's
        // set empties. The key is removed after the loop to avoid modifying the map while
        // iterating over it.
        for (Map.Entry<Integer, Set<SimTrain>> eis : departureTimes.entrySet()) {
            if (eis.getValue().remove(train)) {
                if (eis.getValue().isEmpty()) {
                    toBeRemovedTime = eis.getKey();
                    break;
                }
            }
        }
        if (toBeRemovedTime != null) {
            departureTimes.remove(toBeRemovedTime);
        }

        // Route sets are keyed by the removed path entry. If the train was not departing, mpe is
        // null and the removals below do nothing.
        MacroTrainActualPathEntry mpe = departingTrains.remove(train);
        trainStationExitRoutes.remove(mpe);
        selectableTrainStationExitRoutes.remove(mpe);
        trainsInvolvedInRule.remove(train);
    }

    @Override
    public void trainEnteredStationArea(SimTrain train) {
        // remove from arrivalTimes list then done!
        Integer toBeRemovedTime = null;
        for (Map.Entry<Integer, Set<SimTrain>> eis : arrivalTimes.entrySet()) {
            // Reaching this point means the train was still listed as arriving, so it never
            // reserved a home route.
            if (eis.getValue().remove(train)) {

                logger.warn("Train " + train.getTrainNumber()
                        + " entered " + macroStation.getName() + " station area without reserving an home route!"
                        + " Please check station area!");
                if (eis.getValue().isEmpty()) {
                    toBeRemovedTime = eis.getKey();
                    break;
                }
            }
        }
        if (toBeRemovedTime != null) {
            arrivalTimes.remove(toBeRemovedTime);
        }

        // Unlike trainReservedHomeRoute, this does not remove the train from
        // trainsWaitingToEnterStation.
        MacroTrainActualPathEntry mpe = arrivingTrains.remove(train);
        trainStationHomeRoutes.remove(mpe);
        selectableTrainStationHomeRoutes.remove(mpe);
        trainsInvolvedInRule.remove(train);
    }

    @Override
    public void trainReservedHomeRoute(SimTrain train) {

        // first remove from arrivalTimes list
        // then remove from trainsInvolvedInRule
        Integer toBeRemovedTime = null;
        for (Map.Entry<Integer, Set<SimTrain>> eis : arrivalTimes.entrySet()) {
            if (eis.getValue().remove(train)) {
                if (eis.getValue().isEmpty()) {
                    toBeRemovedTime = eis.getKey();
                    break;
                }
            }
        }
        if (toBeRemovedTime != null) {
            arrivalTimes.remove(toBeRemovedTime);
        }

        MacroTrainActualPathEntry mpe = arrivingTrains.remove(train);
        trainStationHomeRoutes.remove(mpe);
        selectableTrainStationHomeRoutes.remove(mpe);
        trainsInvolvedInRule.remove(train);
        // Clearing the waiting entry here stops exit paths from being blocked by this train's
        // signal any longer.
        trainsWaitingToEnterStation.remove(train);
    }

    private ConflictResult checkHomeConflict(MacroTrainPathEntry trainEntry,
            MacroTrainPathEntry conflictingTrainEntry,
            boolean conflictingTrainEntrance) {
        // The selectable set is created lazily as a copy of the full home set so that
        // checkConflict can prune it without losing the original.
        Set<List<MicroRoute>> setAlternateRoutes = selectableTrainStationHomeRoutes.get(trainEntry);

        if (setAlternateRoutes == null) {
            setAlternateRoutes = trainStationHomeRoutes.get(trainEntry);
            if (setAlternateRoutes == null) {
                return ConflictResult.NO_CONFLICT;
            } else {
                // we need another set from which we can dispose of elements
                setAlternateRoutes = new LinkedHashSet<>(setAlternateRoutes);
                selectableTrainStationHomeRoutes.put(trainEntry, setAlternateRoutes);
            }
        }
        return checkConflict(setAlternateRoutes, conflictingTrainEntry, conflictingTrainEntrance);
    }

    private ConflictResult checkExitConflict(MacroTrainPathEntry trainEntry,
            MacroTrainPathEntry conflictingTrainEntry,
            boolean conflictingTrainEntrance) {
        // Same lazy copy as for home routes, this time applied to exit routes.
        Set<List<MicroRoute>> setAlternateRoutes = selectableTrainStationExitRoutes.get(trainEntry);

        if (setAlternateRoutes == null) {
            setAlternateRoutes = trainStationExitRoutes.get(trainEntry);
            if (setAlternateRoutes == null) {
                return ConflictResult.NO_CONFLICT;
            } else {
                // we need another set from which we can dispose of elements
                setAlternateRoutes = new LinkedHashSet<>(setAlternateRoutes);
                selectableTrainStationExitRoutes.put(trainEntry, setAlternateRoutes);
            }
        }
        return checkConflict(setAlternateRoutes, conflictingTrainEntry, conflictingTrainEntrance);
    }

    private ConflictResult checkConflict(Set<List<MicroRoute>> setAlternateRoutes,
            MacroTrainPathEntry conflictingTrainEntry,
            boolean conflictingTrainEntrance) {
        Set<List<MicroRoute>> setConflictingAlternateRoutes;
        if (conflictingTrainEntrance) {
            setConflictingAlternateRoutes = selectableTrainStationHomeRoutes.get(conflictingTrainEntry);
            if (setConflictingAlternateRoutes == null) {
                setConflictingAlternateRoutes = trainStationHomeRoutes.get(conflictingTrainEntry);
                if (setConflictingAlternateRoutes == null) {
                    return ConflictResult.NO_CONFLICT;
                } else {
                    setConflictingAlternateRoutes = new LinkedHashSet<>(setConflictingAlternateRoutes);
                    selectableTrainStationHomeRoutes.put(conflictingTrainEntry, setConflictingAlternateRoutes);
                }
            }
        } else {
            setConflictingAlternateRoutes = selectableTrainStationExitRoutes.get(conflictingTrainEntry);
            if (setConflictingAlternateRoutes == null) {
                setConflictingAlternateRoutes = trainStationExitRoutes.get(conflictingTrainEntry);
                if (setConflictingAlternateRoutes == null) {
                    return ConflictResult.NO_CONFLICT;
                } else {
                    setConflictingAlternateRoutes = new LinkedHashSet<>(setConflictingAlternateRoutes);
                    selectableTrainStationExitRoutes.put(conflictingTrainEntry, setConflictingAlternateRoutes);
                }
            }
        }
        // alternativeRoutesConflicts counts the routes of this train that conflict with every
        // route of the other train. conflictType holds the first conflict type seen, except that a
        // later SIMPLE_CONFLICT replaces LINE_TRACK_CONFLICT.
        int alternativeRoutesConflicts = 0;
        ConflictType conflictType = ConflictType.NO_CONFLICT;

        Set<List<MicroRoute>> trainKeepRoute = new LinkedHashSet<>();
        Set<List<MicroRoute>> conflictingTrainKeepRoute = new LinkedHashSet<>();
        for (List<MicroRoute> routeList : setAlternateRoutes) {
            boolean solutionConflict = true;
            for (List<MicroRoute> conflictingRouteList : setConflictingAlternateRoutes) {
                // A conflict-free pair keeps both routes. For example, with train routes {A,B} and
                // conflicting routes {X,Y}, if only A–Y is free then A and Y are kept and B and X
                // are pruned.
                ConflictType ct = checkConflict(routeList, conflictingRouteList);
                if (ct == ConflictType.NO_CONFLICT) {
                    solutionConflict = false;
                    trainKeepRoute.add(routeList);
                    conflictingTrainKeepRoute.add(conflictingRouteList);
                    continue;
                }
                if (conflictType == ConflictType.NO_CONFLICT) {
                    conflictType = ct;
                    continue;
                }
                if (conflictType == ConflictType.LINE_TRACK_CONFLICT && ct == ConflictType.SIMPLE_CONFLICT) {
                    conflictType = ct;
                    continue;
                }
            }
            // A route counts as conflicting only when it has no conflict-free partner at all.
            if (solutionConflict) {
                alternativeRoutesConflicts++;
            }
        }
        if (alternativeRoutesConflicts == 0) {
            return ConflictResult.NO_CONFLICT;
        } else if (alternativeRoutesConflicts == setAlternateRoutes.size()) {
            switch (conflictType) {
                case LINE_TRACK_CONFLICT:
                    return ConflictResult.SHOULD_ENTER_BEFORE_LEAVE;
                default:
                    return ConflictResult.GUARANTEED_CONFLICT;
            }
        } else {
            // some alternate routes are conflict free: keep only those
            Iterator<List<MicroRoute>> iRL = setAlternateRoutes.iterator();
            while (iRL.hasNext()) {
                List<MicroRoute> rl = iRL.next();
                // The size check is evaluated at each step, so at least one route always survives
                // the pruning.
                if (!trainKeepRoute.contains(rl) && setAlternateRoutes.size() > 1) {
                    iRL.remove();
                }
            }
            Iterator<List<MicroRoute>> iRL1 = setConflictingAlternateRoutes.iterator();
            while (iRL1.hasNext()) {
                List<MicroRoute> rl = iRL1.next();
                if (!conflictingTrainKeepRoute.contains(rl) && setConflictingAlternateRoutes.size() > 1) {
                    iRL1.remove();
                }
            }
        }
        // This is also reached when only some routes conflict, after the pruning.
        return ConflictResult.POSSIBLE_CONFLICT;
    }

    /**
     * Returns at the first conflicting pair of routes. A conflict touching the vertex opposite a
     * home-signal route's start is classed as a line-track conflict.
     */
    private ConflictType checkConflict(List<MicroRoute> path, List<MicroRoute> conflictingPath) {
        for (MicroRoute r : path) {
            for (MicroRoute cr : conflictingPath) {
                if (micro.conflicts(r, cr)) {
                    // check Station platform edge conflicts
                    if (r.getStartingSignal().isHomeSignal()) {
                        // examining v vertex
                        // it conflicts with entering train
                        Vertex otherVertex = r.getStartingVertex().getOtherVertex();
                        // seeking if it's used or not in conflictingTrain path
                        if (cr.getVertices().contains(otherVertex)) {
                            return ConflictType.LINE_TRACK_CONFLICT;
                        }
                    } else if (cr.getStartingSignal().isHomeSignal()) {
                        Vertex otherVertex = cr.getStartingVertex().getOtherVertex();
                        if (r.getVertices().contains(otherVertex)) {
                            return ConflictType.LINE_TRACK_CONFLICT;
                        }
                    }
                    return ConflictType.SIMPLE_CONFLICT;
                }
            }
        }
        return ConflictType.NO_CONFLICT;
    }

    boolean isHomeRouteFeasible(MacroTrainPathEntry entry) {
        Set<List<MicroRoute>> setAlternateRoutes = trainStationHomeRoutes.get(entry);
        // Feasible means at least one home path was registered, because findArrivalPaths only
        // creates the key when a non-empty station path exists.
        return setAlternateRoutes != null;
    }

    boolean isExitRouteFeasible(MacroTrainPathEntry entry) {
        Set<List<MicroRoute>> setAlternateRoutes = trainStationExitRoutes.get(entry);
        // Feasibility here is weaker than for home routes: findDeparturePaths creates the key for
        // every returned route list, even an empty one.
        return setAlternateRoutes != null;
    }

    @Override
    public void onTrainSpawn(SimTrain train, MacroTrainActualPathEntry currentEntry, AvailableMicroTrainPaths availablePaths) {
        // The entry must belong to this station and lie on a segment boundary; otherwise an
        // IllegalArgumentException is thrown.
        Preconditions.checkArgument(currentEntry.getStation() == macroStation);
        Preconditions.checkArgument(currentEntry.isSegmentBoundary());

        // Route sets are built for the entry and all of its alternates, so alternates can later be
        // compared by isHomeRouteFeasible and conflict checks.
        if (currentEntry.isArrival() && availablePaths != null) {
            findArrivalPaths(currentEntry, availablePaths);
            for (MacroTrainPathEntry entry : currentEntry.getAlternateEntries()) {
                findArrivalPaths(entry, availablePaths);
            }
        }
        if (currentEntry.isDeparture() && availablePaths != null) {
            findDeparturePaths(currentEntry, availablePaths);
            for (MacroTrainPathEntry entry : currentEntry.getAlternateEntries()) {
                findDeparturePaths(entry, availablePaths);
            }
        }

        // is the train departing?
        if (!currentEntry.isDestination()) {
            departingTrains.put(train, currentEntry);
            Set<SimTrain> setTrains = departureTimes.get(currentEntry.getDepartureTime());
            if (setTrains == null) {
                setTrains = new LinkedHashSet<>();
                departureTimes.put(currentEntry.getDepartureTime(), setTrains);
            }
            setTrains.add(train);
        }
        // is the train arriving?
        if (!currentEntry.isOrigin()) {
            arrivingTrains.put(train, currentEntry);
            Set<SimTrain> setTrains = arrivalTimes.get(currentEntry.getArrivalTime());
            if (setTrains == null) {
                setTrains = new LinkedHashSet<>();
                arrivalTimes.put(currentEntry.getArrivalTime(), setTrains);
            }
            setTrains.add(train);
        }
    }

    void findArrivalPaths(MacroTrainPathEntry currentEntry, AvailableMicroTrainPaths availablePaths) {
        StopSignal firstHomeSignal = null;
        for (List<MicroRoute> routes : availablePaths.findArrival(currentEntry)) {
            List<MicroRoute> stationRoutes = new ArrayList<>();
            for (MicroRoute route : routes) {
                // Keeps routes that start in this station, plus routes that end in it at a
                // non-home signal. The approach route ending at the home signal is therefore
                // excluded.
                if ((route.getEndingVertex().getJoint().getMacroStation() == macroStation && !route.getEndingSignal().isHomeSignal()) // either we insert this route
                        || route.getStartingVertex().getJoint().getMacroStation() == macroStation) { // or this one :)
                    stationRoutes.add(route);
                }
            }
            if (!stationRoutes.isEmpty()) {
                Set<List<MicroRoute>> setAlternateRoutes = trainStationHomeRoutes.get(currentEntry);
                if (setAlternateRoutes == null) {
                    setAlternateRoutes = new LinkedHashSet<>();
                    trainStationHomeRoutes.put(currentEntry, setAlternateRoutes);
                }
                // Only arrival paths that start at the same signal as the first accepted path are
                // kept, so all home alternatives share a single home signal.
                if (firstHomeSignal == null) {
                    firstHomeSignal = stationRoutes.get(0).getStartingSignal();
                    setAlternateRoutes.add(stationRoutes);
                } else {
                    if (stationRoutes.get(0).getStartingSignal() == firstHomeSignal) {
                        setAlternateRoutes.add(stationRoutes);
                    }
                }
            }
        }
    }

    void findDeparturePaths(MacroTrainPathEntry currentEntry, AvailableMicroTrainPaths availablePaths) {
        for (List<MicroRoute> routes : availablePaths.findDeparture(currentEntry)) {
            List<MicroRoute> stationRoutes = new ArrayList<>();
            for (MicroRoute route : routes) {
                if (route.getEndingVertex().getJoint().getMacroStation() == macroStation
                        || route.getStartingVertex().getJoint().getMacroStation() == macroStation) {
                    stationRoutes.add(route);
                }
            }
            Set<List<MicroRoute>> setAlternateRoutes = trainStationExitRoutes.get(currentEntry);
            if (setAlternateRoutes == null) {
                setAlternateRoutes = new LinkedHashSet<>();
                trainStationExitRoutes.put(currentEntry, setAlternateRoutes);
            }
            // Every route list is added, even an empty one; in that case the whole list collapses
            // to a single empty path.
            setAlternateRoutes.add(stationRoutes);

        }
    }

    @Override
    public void onTrainTurnback(SimTrain train, MacroTrainActualPathEntry currentEntry, AvailableMicroTrainPaths availablePaths) {
        Preconditions.checkArgument(currentEntry.getStation() == macroStation);
        Preconditions.checkArgument(currentEntry.isSegmentBoundary());

        // For a turnback, all state tied to the previous entry is dropped first, including emptied
        // time sets that are left in place. onTrainSpawn then registers the train again under the
        // new entry.
        if (currentEntry.isTurnback()) {
            // remove from departing trains
            MacroTrainActualPathEntry mpe = departingTrains.remove(train);
            for (Set<SimTrain> departures : departureTimes.values()) {
                departures.remove(train);
            }
            trainStationHomeRoutes.remove(mpe);
            trainStationExitRoutes.remove(mpe);
            selectableTrainStationHomeRoutes.remove(mpe);
            selectableTrainStationExitRoutes.remove(mpe);

            // remove from arriving trains
            mpe = arrivingTrains.remove(train);
            for (Set<SimTrain> arrivals : arrivalTimes.values()) {
                arrivals.remove(train);
            }
            trainStationHomeRoutes.remove(mpe);
            trainStationExitRoutes.remove(mpe);
            selectableTrainStationHomeRoutes.remove(mpe);
            selectableTrainStationExitRoutes.remove(mpe);

            trainsInvolvedInRule.remove(train);
        }
        onTrainSpawn(train, currentEntry, availablePaths);
    }

    @Override
    public Set<List<MicroRoute>> getSelectableTrainStationRoutes(MacroTrainActualPathEntry trainEntry, boolean entrance) {
        Set<List<MicroRoute>> ret;
        if (entrance) {
            ret = selectableTrainStationHomeRoutes.get(trainEntry);
        } else {
            ret = selectableTrainStationExitRoutes.get(trainEntry);
        }
        if (ret != null && !ret.isEmpty()) {
            // Only the first surviving alternative is offered, as an immutable singleton. The
            // result is null when there is nothing left to offer.
            return Collections.singleton(ret.iterator().next());
        }
        return null;
    }
}
