package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry.AlternateMacroTrainPathEntry;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.dispatching.TerminalStationAlgorithmConfiguration;
import com.cyrilia.trilogy.micro.model.items.MicroStationTrackJoint;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.simulation.MacroActualTrainsDispatchingRule;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcherTrainOrdering;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcherTrainOrdering.ExitOrderResponse;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder.Event.ENTER;
import static com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder.Event.EXIT;
import static com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder.Timing.AFTER;

/**
 * Terminal-station dispatching algorithm. It keeps pending arrivals and departures keyed by
 * planned time, plus the candidate micro route lists each path entry could use. It creates
 * interlocking rules that order a train's entry relative to another train's exit when their
 * station routes cannot coexist.
 */
public class StandardTerminalStation implements TerminalStation {

    private final String ALGORITHM_NAME = "Standard terminal station";
    private final MacroStation macroStation;
    private final SimEntityFactory factory;
    private final Micro micro;
    private final StationAlgorithmsData stationAlgorithmsData;
    private final SimStationDispatcherTrainOrdering simStationDispatcher;
    private final Logger logger = LoggerFactory.getLogger(StandardTerminalStation.class);
    private final Integer arrivalDepartureDifferenceThreshold;

    // Entrance track checker between 2 connections
    private final EntranceTrackChecker referenceEdgeResolver;

    // Structures to represent train departures
    private final Map<SimTrain, MacroTrainActualPathEntry> departingTrains;
    /**
     * Planned departure time mapped to the trains leaving at that time. The TreeMap keeps keys
     * ascending so the rule scans can walk forward with higherEntry.
     */
    private final NavigableMap<Integer, Set<SimTrain>> departureTimes;

    // Structures to represent train arrivals
    private final Map<SimTrain, MacroTrainActualPathEntry> arrivingTrains;
    /**
     * Planned arrival time mapped to the trains arriving at that time, ordered the same way as
     * departureTimes.
     */
    private final NavigableMap<Integer, Set<SimTrain>> arrivalTimes;

    /**
     * Every home or exit route list found for an entry when the train spawns. Each inner list is
     * one full sequence of routes inside the station. These sets are only copied, never pruned.
     */
    private final Map<MacroTrainPathEntry, Set<List<MicroRoute>>> trainStationHomeRoutes;
    private final Map<MacroTrainPathEntry, Set<List<MicroRoute>>> trainStationExitRoutes;

    /**
     * Working copies of the route sets, created lazily on the first conflict check. checkConflict
     * narrows them in place, so each later check sees only the alternatives that survived earlier
     * ones.
     */
    private final Map<MacroTrainPathEntry, Set<List<MicroRoute>>> selectableTrainStationHomeRoutes;
    private final Map<MacroTrainPathEntry, Set<List<MicroRoute>>> selectableTrainStationExitRoutes;

    /**
     * A train in this set is skipped by both rule scans until it reserves its route, leaves the
     * area or turns back. This caps each train at one rule from this algorithm at a time.
     */
    private final Set<SimTrain> trainsInvolvedInRule;

    enum ConflictResult {
        NO_CONFLICT, POSSIBLE_CONFLICT, GUARANTEED_CONFLICT
    }

    ;


    public StandardTerminalStation(MacroStation macroStation, TerminalStationAlgorithmConfiguration configuration, SimEntityFactory factory, Micro micro, StationAlgorithmsData stationAlgorithmsData, SimStationDispatcherTrainOrdering simStationDispatcher) {
        this.macroStation = macroStation;
        this.factory = factory;
        this.micro = micro;
        this.stationAlgorithmsData = stationAlgorithmsData;
        this.simStationDispatcher = simStationDispatcher;
        this.referenceEdgeResolver = new EntranceTrackChecker(configuration.getEntranceTrackCheckerDeepness());

        // Inits departing and arriving trains lists and queues
        departingTrains = new LinkedHashMap<SimTrain, MacroTrainActualPathEntry>();
        arrivingTrains = new LinkedHashMap<SimTrain, MacroTrainActualPathEntry>();
        departureTimes = new TreeMap<Integer, Set<SimTrain>>();
        arrivalTimes = new TreeMap<Integer, Set<SimTrain>>();

        trainStationHomeRoutes = new LinkedHashMap<MacroTrainPathEntry, Set<List<MicroRoute>>>();
        trainStationExitRoutes = new LinkedHashMap<MacroTrainPathEntry, Set<List<MicroRoute>>>();
        selectableTrainStationHomeRoutes = new LinkedHashMap<MacroTrainPathEntry, Set<List<MicroRoute>>>();
        selectableTrainStationExitRoutes = new LinkedHashMap<MacroTrainPathEntry, Set<List<MicroRoute>>>();

        trainsInvolvedInRule = new LinkedHashSet<SimTrain>();

        arrivalDepartureDifferenceThreshold = configuration.getArrivalDepartureDifferenceThreshold();

    }

    @Override
    public void createExitTrainInterlockingRules(double time, SimTrain train, SimStopSignal currentTargetSignal, MacroTrainActualPathEntry currentEntry) {
        SimInterlocking interlocking = currentTargetSignal.getInterlocking();

        final MacroTrainActualPathEntry plannedDeparturePathEntry = departingTrains.get(train);
        if (plannedDeparturePathEntry == null || arrivalTimes.isEmpty() || trainsInvolvedInRule.contains(train)) {
            return;
        }

        int departureTime = plannedDeparturePathEntry.getDepartureTime();
        // Starts from the earliest pending arrival. Arrivals at or after departureTime are never
        // examined.
        int nextArrTime = arrivalTimes.firstEntry().getKey();
        // Iterates over all the next arrival times
        while (nextArrTime < departureTime) {
            // Verifies for each train having arrival time equal to the chosen one
            for (SimTrain conflictingTrain : arrivalTimes.get(nextArrTime)) {

                final MacroTrainActualPathEntry conflictingTrainEntry = arrivingTrains.get(conflictingTrain);

                // Checks for conflict between chosen train and the current one
                ConflictResult conflict = checkExitConflict(currentEntry, conflictingTrainEntry, true);
                // POSSIBLE_CONFLICT creates no rule, but it has already narrowed both trains'
                // selectable route sets.
                if (conflict != ConflictResult.NO_CONFLICT && !trainsInvolvedInRule.contains(conflictingTrain)) {

                    //Arriving train must be on a different platform
                    if (verifyTrainsHasDifferentPlatforms(currentEntry, arrivingTrains.get(conflictingTrain))
                            //No trains already entered the station must be destined to the same platform
                            && verifyConflictingTrainIsTheNextToEnter(conflictingTrain, arrivingTrains.get(conflictingTrain), arrivingTrains)
                            && verifyInnerSignalsRoutes(currentEntry)
                            && verifyExitEnterDelayDifference(time, currentEntry, arrivingTrains.get(conflictingTrain))) {

                        logger.debug(conflict.toString() + " between train " + train.getTrainNumber() + " and " + conflictingTrain.getTrainNumber());


                        // If there is a guaranteed conflict a rule is needed
                        // needs to check if there is already a rule before creating a new one
                        if (conflict == ConflictResult.GUARANTEED_CONFLICT) {

                            // Skips creating a second rule when one with the same first and last
                            // path entries is already in effect on this entry.
                            boolean ruleConflict = false;
                            for (MacroActualTrainsDispatchingRule rule : currentEntry.getDispatchingRulesInEffect()) {
                                ruleConflict |= (rule.getFirstPathEntry() == currentEntry && rule.getLastPathEntry() == conflictingTrainEntry);
                            }

                            if (!ruleConflict) {
                                trainsInvolvedInRule.add(train);
                                trainsInvolvedInRule.add(conflictingTrain);

                                stationAlgorithmsData.createInterlockingRule(
                                        time,
                                        interlocking,
                                        train,
                                        currentEntry,
                                        EXIT,
                                        AFTER,
                                        conflictingTrain,
                                        conflictingTrainEntry,
                                        ENTER,
                                        null, ALGORITHM_NAME);
                                return;
                            }
                        }
                    }
                }
            }
            // Stops when no later arrival time exists. Otherwise the loop would look up a null
            // key.
            if (arrivalTimes.higherEntry(nextArrTime) == null)
                break;
            nextArrTime = arrivalTimes.higherEntry(nextArrTime).getKey();
        }
    }

    @Override
    public MacroTrainPathEntry createEnteringTrainInterlockingRules(double time, SimTrain train, SimStopSignal currentTargetSignal, MacroTrainActualPathEntry currentEntry) {
        checkNotNull(train);
        checkNotNull(currentEntry);

        SimInterlocking interlocking = currentTargetSignal.getInterlocking();

        MacroTrainPathEntry entry = currentEntry;

        // Check if the destination platform is already occupied
        boolean occupiedDestinationTrackEntry = false;
        // Only a train without an assigned platform is redirected. The loop does not break, so the
        // last free alternate with a feasible home route wins.
        if (stationAlgorithmsData.getAssignedPlatform(train) == null && stationAlgorithmsData.getAssignedPlatformsMap().containsValue(currentEntry.getStationTrack())) {
            occupiedDestinationTrackEntry = true;
            for (AlternateMacroTrainPathEntry alternateEntry : currentEntry.getAlternateEntries()) {
                if (!stationAlgorithmsData.getAssignedPlatformsMap().containsValue(alternateEntry.getStationTrack()) && isHomeRouteFeasible(alternateEntry)) {
                    entry = alternateEntry;
                    occupiedDestinationTrackEntry = false;
                }
            }
        }

        // If the destination platform is occupied, just create a dispatching rule with a train that is departing on the same platform already assigned to the current one
        if (occupiedDestinationTrackEntry) {
            SimTrain conflictingTrain = null;

            for (Map.Entry<SimTrain, MacroStationTrack> e : stationAlgorithmsData.getAssignedPlatformsMap().entrySet()) {
                MacroTrainActualPathEntry conflictingTrainEntry = departingTrains.get(e.getKey());
                // Looks for a departing train holding the same platform on a different connection.
                // When the current entry has no connection, any departing holder qualifies. If
                // several match, the last one in map iteration order is used.
                if (conflictingTrainEntry != null && e.getValue() == currentEntry.getStationTrack() && conflictingTrainEntry.isDeparture() &&
                        (currentEntry.getConnection() == null || currentEntry.getConnection() != conflictingTrainEntry.getConnection())) {
                    conflictingTrain = e.getKey();
                }
            }
            if (conflictingTrain != null) {
                final MacroTrainActualPathEntry conflictingTrainEntry = departingTrains.get(conflictingTrain);
                trainsInvolvedInRule.add(train);
                trainsInvolvedInRule.add(conflictingTrain);
                // This rule is built on currentEntry, not on the chosen entry. The method returns
                // straight away, so the full conflict scan below is skipped.
                stationAlgorithmsData.createInterlockingRule(
                        time,
                        interlocking,
                        train,
                        currentEntry,
                        ENTER,
                        AFTER,
                        conflictingTrain,
                        conflictingTrainEntry,
                        EXIT,
                        null, ALGORITHM_NAME);
                return entry;
            }
        }

        // No rules were created so full conflict detection can start

        // If there is no departure or the train is involved in a rule
        if (departureTimes.isEmpty() || trainsInvolvedInRule.contains(train)) {
            return entry;
        }

        // Gets arrival time for istance to be checked
        int arrivalTime = entry.getArrivalTime();
        // Gets first departure time available
        int nextDepTime = departureTimes.firstEntry().getKey();

        // Iterates over all the next departure times
        while (nextDepTime < arrivalTime) {

            // Verifies for each train having departure time equal to the chosen one
            for (SimTrain conflictingTrain : departureTimes.get(nextDepTime)) {

                final MacroTrainActualPathEntry conflictingTrainEntry = departingTrains.get(conflictingTrain);

                // Checks for conflict between chosen train and the current one
                ConflictResult conflict = checkHomeConflict(entry, conflictingTrainEntry, false);

                // If there is a conflict a rule is needed
                // needs to check if there is already a rule before creating a new one
                if (conflict != ConflictResult.NO_CONFLICT && !trainsInvolvedInRule.contains(conflictingTrain)) {
                    logger.debug(conflict.toString() + " between train " + train.getTrainNumber() + " and " + conflictingTrain.getTrainNumber());

                    // If there is a guaranteed conflict a rule is needed
                    if (conflict == ConflictResult.GUARANTEED_CONFLICT) {

                        boolean ruleConflict = false;
                        for (MacroActualTrainsDispatchingRule rule : currentEntry.getDispatchingRulesInEffect()) {
                            // The duplicate-rule test mirrors the one in the exit method,
                            // comparing path entries by identity.
                            ruleConflict |= (rule.getFirstPathEntry() == currentEntry && rule.getLastPathEntry() == conflictingTrainEntry);
                        }

                        if (!ruleConflict) {
                            trainsInvolvedInRule.add(train);
                            trainsInvolvedInRule.add(conflictingTrain);

                            stationAlgorithmsData.createInterlockingRule(
                                    time,
                                    interlocking,
                                    train,
                                    currentEntry,
                                    ENTER,
                                    AFTER,
                                    conflictingTrain,
                                    conflictingTrainEntry,
                                    EXIT,
                                    null, ALGORITHM_NAME);
                            return entry;
                        }
                    }
                }
            }
            // Gets the next departure time
            if (departureTimes.higherEntry(nextDepTime) == null)
                break;
            else
                nextDepTime = departureTimes.higherEntry(nextDepTime).getKey();
        }

        return entry;
    }

    /**
     * Verifies if two trains destined or coming from the same station have different platforms
     *
     * @param firstEntry  first Macro path entry to be verified
     * @param secondEntry second Macro path entry to be verified
     * @return true iff the two trains enters and exits from different platforms
     */
    boolean verifyTrainsHasDifferentPlatforms(MacroTrainActualPathEntry firstEntry, MacroTrainActualPathEntry secondEntry) {

        checkNotNull(firstEntry);
        checkNotNull(secondEntry);

        checkArgument(firstEntry.getStation() == secondEntry.getStation());

        if (firstEntry.getStationTrack() == secondEntry.getStationTrack()) {
            return false;
        }

        Set<List<MicroRoute>> setAlternateRoutes = trainStationHomeRoutes.get(secondEntry);
        if (setAlternateRoutes == null) {
            return true;
        }

        for (List<MicroRoute> path : setAlternateRoutes) {
            for (MicroRoute r : path) {
                for (Vertex v : r.getVertices()) {
                    if (v.getJoint() instanceof MicroStationTrackJoint &&
                            ((MicroStationTrackJoint) v.getJoint()).getMacroStationTrack() == firstEntry.getStationTrack()) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Verifies if the train is the next to enter the station.
     *
     * @param train                   train to be checked
     * @param currentEntry            train macro path entry to be checked
     * @param notAlreadyEnteredTrains trains not yet entered the station with their path entries
     * @return true iff the train is the next to enter
     */
    boolean verifyConflictingTrainIsTheNextToEnter(SimTrain train, MacroTrainActualPathEntry currentEntry, Map<SimTrain, MacroTrainActualPathEntry> notAlreadyEnteredTrains) {
        checkNotNull(train);
        checkNotNull(currentEntry);
        boolean ret = true;

        for (Entry<SimTrain, MacroTrainActualPathEntry> e : stationAlgorithmsData.getAskForEntranceTrains().entrySet()) {
            if (e.getValue().getInboundTrack() == currentEntry.getInboundTrack()) {
                return false;
            }
        }

        for (Entry<SimTrain, MacroTrainActualPathEntry> candidateCrossingTrain : notAlreadyEnteredTrains.entrySet()) {

            //Skip itself
            if (candidateCrossingTrain.getKey() != train) {
                MacroTrainActualPathEntry candidateActualPathEntry = candidateCrossingTrain.getValue();

                if (referenceEdgeResolver.checkEntranceTrack(candidateActualPathEntry, currentEntry)) {
                    // Uses &= rather than returning early, so every candidate is still checked. A
                    // single answer other than FIRST makes the result false.
                    ret &= (simStationDispatcher.whichTrainExitedFirst(train, candidateCrossingTrain.getKey()) == ExitOrderResponse.FIRST);
                }
            }
        }
        return ret;
    }

    /**
     * Verifies that no train already entered the station is destined to the platform of the given entry.
     *
     * @param currentEntry entry whose platform is checked
     * @return true iff no entered train is destined to the same platform
     */
    boolean verifyInnerSignalsRoutes(MacroTrainActualPathEntry currentEntry) {
        for (SimTrain t : stationAlgorithmsData.getTrainsEnteredStation()) {
            MacroTrainActualPathEntry e = stationAlgorithmsData.getTrainInStationEntry(t);
            //If it is destined to the same platform
            if (e != null && e.isDestination() && e.getStationTrack() == currentEntry.getStationTrack()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares the outbound tracks of the two previous entries. When either entry has no previous
     * entry, the answer is true.
     */
    boolean checkPreviousEntryTrack(MacroTrainActualPathEntry entry1, MacroTrainActualPathEntry entry2) {
        if (entry1.getPreviousEntry() != null && entry2.getPreviousEntry() != null) {
            return entry1.getPreviousEntry().getOutboundTrack() == entry2.getPreviousEntry().getOutboundTrack();
        }
        return true;
    }

    /**
     * Allows the rule only if the entering train is expected within the threshold of the current
     * time. For example, an estimated arrival of 1200, a time of 1000 and a threshold of 300 give
     * 200 <= 300, so the result is true. A null threshold disables the check.
     */
    boolean verifyExitEnterDelayDifference(double time, MacroTrainActualPathEntry exitEntry, MacroTrainActualPathEntry entranceEntry) {

        // If the difference is not considered, the threshold parameter is null
        if (arrivalDepartureDifferenceThreshold == null) {
            return true;
        }

        return ((entranceEntry.getEstimatedArrivalTime() - time) <= arrivalDepartureDifferenceThreshold);
    }


    @Override
    public void trainExitedDispatchingArea(SimTrain train, MacroTrainPathEntry currentEntry) {
        Integer toBeRemovedTime = null;
        for (Entry<Integer, Set<SimTrain>> eis : departureTimes.entrySet()) {
            if (eis.getValue().remove(train)) {
                logger.warn("Train " + train.getTrainNumber() + " leaved " + macroStation.getName() + " station area without reserving an exit route! Please check station area and exit signals!");
                if (eis.getValue().isEmpty()) {
                    toBeRemovedTime = eis.getKey();
                    // Stops only once the set at that time is empty. The key is removed after the
                    // loop so the map is not changed while it is being iterated.
                    break;
                }
            }
        }
        if (toBeRemovedTime != null) {
            departureTimes.remove(toBeRemovedTime);
        }
        // If the train was never departing, mpe is null and the map removals have nothing to
        // remove.
        MacroTrainActualPathEntry mpe = departingTrains.remove(train);
        trainStationExitRoutes.remove(mpe);
        selectableTrainStationExitRoutes.remove(mpe);

        trainsInvolvedInRule.remove(train);
    }

    @Override
    public void trainReservedExitRoute(SimTrain train) {
        Integer toBeRemovedTime = null;
        for (Entry<Integer, Set<SimTrain>> eis : departureTimes.entrySet()) {
            if (eis.getValue().remove(train) && eis.getValue().isEmpty()) {
                toBeRemovedTime = eis.getKey();
                break;
            }
        }
        if (toBeRemovedTime != null) {
            departureTimes.remove(toBeRemovedTime);
        }
        MacroTrainActualPathEntry mpe = departingTrains.remove(train);
        trainStationExitRoutes.remove(mpe);
        selectableTrainStationExitRoutes.remove(mpe);

        trainsInvolvedInRule.remove(train);
    }

    @Override
    public void trainEnteredStationArea(SimTrain train) {
        Integer toBeRemovedTime = null;
        for (Entry<Integer, Set<SimTrain>> eis : arrivalTimes.entrySet()) {
            if (eis.getValue().remove(train)) {
                logger.warn("Train " + train.getTrainNumber() + " entered " + macroStation.getName() + " station area without reserving an home route! Please check station area and home signals!");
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
    }

    @Override
    public void trainReservedHomeRoute(SimTrain train) {
        Integer toBeRemovedTime = null;
        for (Entry<Integer, Set<SimTrain>> eis : arrivalTimes.entrySet()) {
            if (eis.getValue().remove(train) && eis.getValue().isEmpty()) {
                toBeRemovedTime = eis.getKey();
                break;
            }
        }
        if (toBeRemovedTime != null) {
            arrivalTimes.remove(toBeRemovedTime);
        }
        MacroTrainActualPathEntry mpe = arrivingTrains.remove(train);
        trainStationHomeRoutes.remove(mpe);
        selectableTrainStationHomeRoutes.remove(mpe);

        trainsInvolvedInRule.remove(train);
    }

    /**
     * Eliminate conflicting alternative routes
     *
     * @param trainEntry              train entry not yet released the home platform
     * @param conflictingTrainEntry   train entry involved in conflicting route
     * @param conflictingTrainEntrance is conflicting train closer to enter the station?
     * @return was all the alternative routes set not conflicting with?
     */
    private ConflictResult checkHomeConflict(MacroTrainPathEntry trainEntry, MacroTrainPathEntry conflictingTrainEntry, boolean conflictingTrainEntrance) {

        // Dual select of route lists
        Set<List<MicroRoute>> setAlternateRoutes = selectableTrainStationHomeRoutes.get(trainEntry);
        if (setAlternateRoutes == null) {
            setAlternateRoutes = trainStationHomeRoutes.get(trainEntry);
            if (setAlternateRoutes == null) return ConflictResult.NO_CONFLICT;
            setAlternateRoutes = new LinkedHashSet<List<MicroRoute>>(setAlternateRoutes);
            selectableTrainStationHomeRoutes.put(trainEntry, setAlternateRoutes);
        }

        return checkConflict(setAlternateRoutes, conflictingTrainEntry, conflictingTrainEntrance);
    }


    /**
     * Eliminate conflicting alternative routes
     *
     * @param trainEntry              train entry not yet released the exit route
     * @param conflictingTrainEntry   train entry involved in conflicting route
     * @param conflictingTrainEntrance is conflicting train closer to enter the station?
     * @return was all the alternative routes set not conflicting with?
     */
    private ConflictResult checkExitConflict(MacroTrainPathEntry trainEntry, MacroTrainPathEntry conflictingTrainEntry, boolean conflictingTrainEntrance) {

        // Dual select of route lists
        Set<List<MicroRoute>> setAlternateRoutes = selectableTrainStationExitRoutes.get(trainEntry);
        if (setAlternateRoutes == null) {
            setAlternateRoutes = trainStationExitRoutes.get(trainEntry);
            if (setAlternateRoutes == null) return ConflictResult.NO_CONFLICT;
            setAlternateRoutes = new LinkedHashSet<List<MicroRoute>>(setAlternateRoutes);
            selectableTrainStationExitRoutes.put(trainEntry, setAlternateRoutes);
        }

        return checkConflict(setAlternateRoutes, conflictingTrainEntry, conflictingTrainEntrance);
    }

    /**
     * Eliminate conflicting alternative routes
     *
     * @param setAlternateRoutes       alternate routes for the train currently checked
     * @param conflictingTrainEntry    conflicting entry of another train with the one being checked
     * @param conflictingTrainEntrance is the conflicting train closer to enter the station?
     * @return was all the alternative routes of the train currently checked set not conflicting with?
     */
    private ConflictResult checkConflict(Set<List<MicroRoute>> setAlternateRoutes, MacroTrainPathEntry conflictingTrainEntry, boolean conflictingTrainEntrance) {

        Set<List<MicroRoute>> setConflictingAlternateRoutes;

        // Dual select of route lists
        if (conflictingTrainEntrance) {
            setConflictingAlternateRoutes = selectableTrainStationHomeRoutes.get(conflictingTrainEntry);
            if (setConflictingAlternateRoutes == null) {
                setConflictingAlternateRoutes = trainStationHomeRoutes.get(conflictingTrainEntry);
                if (setConflictingAlternateRoutes == null)
                    return ConflictResult.NO_CONFLICT;
                setConflictingAlternateRoutes = new LinkedHashSet<List<MicroRoute>>(setConflictingAlternateRoutes);
                selectableTrainStationHomeRoutes.put(conflictingTrainEntry, setConflictingAlternateRoutes);
            }
        } else {
            setConflictingAlternateRoutes = selectableTrainStationExitRoutes.get(conflictingTrainEntry);
            if (setConflictingAlternateRoutes == null) {
                setConflictingAlternateRoutes = trainStationExitRoutes.get(conflictingTrainEntry);
                if (setConflictingAlternateRoutes == null)
                    return ConflictResult.NO_CONFLICT;
                setConflictingAlternateRoutes = new LinkedHashSet<List<MicroRoute>>(setConflictingAlternateRoutes);
                selectableTrainStationExitRoutes.put(conflictingTrainEntry, setConflictingAlternateRoutes);
            }
        }

        // Number of conflicting routes of the train being checked
        int alternativeRoutesConflicts = 0;

        // List of the alternate routes without conflict of the train being checked
        Set<List<MicroRoute>> trainKeepRoute = new LinkedHashSet<List<MicroRoute>>();

        // List of the alternate routes without conflict of the train being conflict with
        Set<List<MicroRoute>> conflictingTrainKeepRoute = new LinkedHashSet<List<MicroRoute>>();

        // Check if each alternate routes set of the train has a non conflicting routes with a set of non conflicting routes of the second train
        for (List<MicroRoute> routeList : setAlternateRoutes) {
            // A route list is rejected only when no list of the other train is compatible with it.
            // Every compatible pairing is recorded in the keep sets.
            boolean solutionConflict = true;

            // Check if the current route list has a non conflicting lists with at least another list from the conflicting train
            for (List<MicroRoute> conflictingRouteList : setConflictingAlternateRoutes) {
                if (!checkConflict(routeList, conflictingRouteList)) {
                    solutionConflict = false;
                    trainKeepRoute.add(routeList);
                    conflictingTrainKeepRoute.add(conflictingRouteList);
                }
            }

            // If the current list is conflicting totally with the conflicting set of lists
            if (solutionConflict) {
                alternativeRoutesConflicts += 1;
            }
        }

        // Are all alternative routes conflicting?
        if (alternativeRoutesConflicts == 0) {
            return ConflictResult.NO_CONFLICT;
        } else if (alternativeRoutesConflicts == setAlternateRoutes.size()) {
            return ConflictResult.GUARANTEED_CONFLICT;
        }

        // Keep only no conflict routes
        Iterator<List<MicroRoute>> iRL = setAlternateRoutes.iterator();
        while (iRL.hasNext()) {
            List<MicroRoute> rl = iRL.next();
            // The size check prevents pruning from ever emptying a set, so at least one
            // alternative always remains.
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

        return ConflictResult.POSSIBLE_CONFLICT;
    }


    /**
     * Checks if argument lists of MicroRoute are conflicting. The lists of MicroRoute represents the path of the train, and routes are conflicting if there is at least a pair of conflicting routes
     *
     * @param path         first list of routes
     * @param conflictingPath second list of routes
     * @return true if the given lists are conflicting
     */
    private boolean checkConflict(List<MicroRoute> path, List<MicroRoute> conflictingPath) {

        for (MicroRoute r : path) {
            for (MicroRoute cr : conflictingPath) {
                if (micro.conflicts(r, cr)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Is there an home route leading to a feasible platform?
     *
     * @param entry entry to be checked
     * @return true iff an home route is feasible for that entry
     */
    boolean isHomeRouteFeasible(MacroTrainPathEntry entry) {
        // Only route presence is checked. findArrivalPaths creates the entry only when it found at
        // least one station route list.
        Set<List<MicroRoute>> setAlternateRoutes = trainStationHomeRoutes.get(entry);
        return (setAlternateRoutes != null);
    }

    /**
     * Is there an exit route leading to a feasible outbound track?
     *
     * @param entry entry to be checked
     * @return true iff an exit route is feasible for that entry
     */
    boolean isExitRouteFeasible(MacroTrainPathEntry entry) {
        // findDeparturePaths creates the entry for every list it returns, even an empty one, so
        // this is true whenever findDeparture gave any result.
        Set<List<MicroRoute>> setAlternateRoutes = trainStationExitRoutes.get(entry);
        return (setAlternateRoutes != null);
    }


    @Override
    public void onTrainSpawn(SimTrain train, MacroTrainActualPathEntry currentEntry, AvailableMicroTrainPaths availablePaths) {
        checkArgument(currentEntry.getStation() == macroStation);
        checkArgument(currentEntry.isSegmentBoundary());


        // If path entry is an arrival verifies home routes leading to relative destination platform and alternates
        if (currentEntry.isArrival() && availablePaths != null) {
            // Verify zone to station home routes
            findArrivalPaths(currentEntry, availablePaths);
            for (MacroTrainPathEntry entry : currentEntry.getAlternateEntries()) {
                findArrivalPaths(entry, availablePaths);
            }
        }


        // If path entry is a departure verifies exit routes leading to relative outbound track
        if (currentEntry.isDeparture() && availablePaths != null) {
            // Verify station to zone exit routes
            findDeparturePaths(currentEntry, availablePaths);
            for (MacroTrainPathEntry entry : currentEntry.getAlternateEntries()) {
                findDeparturePaths(entry, availablePaths);
            }
        }

        // Only if the train isn't going to reach its destination in the dispatching zone
        if (!currentEntry.isDestination()) {
            // departingTrains keeps the entry, and departureTimes keeps the train under the
            // planned departure time. The cleanup methods rely on both of them.
            departingTrains.put(train, currentEntry);
            // Adds the train in the queue ordered by departure time
            Set<SimTrain> setTrains = departureTimes.get(currentEntry.getDepartureTime());
            if (setTrains == null) {
                setTrains = new LinkedHashSet<SimTrain>();
                departureTimes.put(currentEntry.getDepartureTime(), setTrains);
            }
            setTrains.add(train);
        }
        // Only if the train doesn't start in the dispatching zone
        if (!currentEntry.isOrigin()) {
            arrivingTrains.put(train, currentEntry);
            // Adds the train in the queue ordered by arrival time
            Set<SimTrain> setTrains = arrivalTimes.get(currentEntry.getArrivalTime());
            if (setTrains == null) {
                setTrains = new LinkedHashSet<SimTrain>();
                arrivalTimes.put(currentEntry.getArrivalTime(), setTrains);
            }
            setTrains.add(train);
        }
    }

    /**
     * Keeps only the routes that start in this station, or end in it at a signal that is not a
     * home signal. Only route lists whose first station route starts at the same signal as the
     * first list found are accepted.
     */
    void findArrivalPaths(MacroTrainPathEntry currentEntry, AvailableMicroTrainPaths availablePaths) {
        StopSignal firstHomeSignal = null;

        for (List<MicroRoute> routes : availablePaths.findArrival(currentEntry)) {
            List<MicroRoute> stationRoutes = new ArrayList<MicroRoute>();
            for (MicroRoute route : routes) {
                if ((route.getEndingVertex().getJoint().getMacroStation() == macroStation && !route.getEndingSignal().isHomeSignal()) || (route.getStartingVertex().getJoint().getMacroStation() == macroStation)) {
                    stationRoutes.add(route);
                }
            }

            // Keeps only the route lists starting from the same home signal as the first one found
            if (!stationRoutes.isEmpty()) {
                Set<List<MicroRoute>> setAlternateRoutes = trainStationHomeRoutes.get(currentEntry);
                if (setAlternateRoutes == null) {
                    setAlternateRoutes = new LinkedHashSet<List<MicroRoute>>();
                    trainStationHomeRoutes.put(currentEntry, setAlternateRoutes);
                }
                if (firstHomeSignal == null) {
                    firstHomeSignal = stationRoutes.get(0).getStartingSignal();
                    setAlternateRoutes.add(stationRoutes);
                } else if (stationRoutes.get(0).getStartingSignal() == firstHomeSignal) {
                    setAlternateRoutes.add(stationRoutes);
                }
            }

        }
    }

    /**
     * Keeps the routes that start or end in this station. Every returned list is added to the set,
     * with no signal filter.
     */
    void findDeparturePaths(MacroTrainPathEntry currentEntry, AvailableMicroTrainPaths availablePaths) {
        for (List<MicroRoute> routes : availablePaths.findDeparture(currentEntry)) {
            List<MicroRoute> stationRoutes = new ArrayList<MicroRoute>();
            for (MicroRoute route : routes) {
                if (route.getEndingVertex().getJoint().getMacroStation() == macroStation || route.getStartingVertex().getJoint().getMacroStation() == macroStation) {
                    stationRoutes.add(route);
                }
            }

            Set<List<MicroRoute>> setAlternateRoutes = trainStationExitRoutes.get(currentEntry);
            if (setAlternateRoutes == null) {
                setAlternateRoutes = new LinkedHashSet<List<MicroRoute>>();
                trainStationExitRoutes.put(currentEntry, setAlternateRoutes);
            }
            setAlternateRoutes.add(stationRoutes);
        }
    }

    @Override
    public void onTrainTurnback(SimTrain train, MacroTrainActualPathEntry currentEntry, AvailableMicroTrainPaths availablePaths) {
        checkArgument(currentEntry.getStation() == macroStation);
        checkArgument(currentEntry.isSegmentBoundary());

        if (currentEntry.isTurnback()) {
            //Removes possible exit routes for the turning back train
            MacroTrainActualPathEntry mpe = departingTrains.remove(train);
            // Emptied time buckets are left in place here. The rule scans iterate over them
            // without effect.
            for (Set<SimTrain> departures : departureTimes.values()) {
                departures.remove(train);
            }
            trainStationHomeRoutes.remove(mpe);
            trainStationExitRoutes.remove(mpe);
            selectableTrainStationHomeRoutes.remove(mpe);
            selectableTrainStationExitRoutes.remove(mpe);

            //Removes possible home routes for the turning back train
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

        //then performs train spawn to restore any home path entry and related routes
        onTrainSpawn(train, currentEntry, availablePaths);
    }

    @Override
    public Set<List<MicroRoute>> getSelectableTrainStationRoutes(MacroTrainActualPathEntry trainEntry, boolean entrance) {
        if (entrance) {
            return selectableTrainStationHomeRoutes.get(trainEntry);
        } else {
            return selectableTrainStationExitRoutes.get(trainEntry);
        }

    }


}
