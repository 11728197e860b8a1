/*
 * Orders trains at one station so that trains sharing tracks enter and leave in the order fixed by
 * their exit from the previous station or by their shared inbound track. Each train moves through
 * four queues: asking for the home route, reserved home route, asking for exit, reserved exit.
 * Spawn and turnback fill the asking queues, each ordering request moves the train to the matching
 * reserved queue, and reservation, exit and kill callbacks empty them again. For each request a
 * conflict detector, full or line-only depending on configuration, proposes candidate trains;
 * those that are next in order become AFTER interlocking rules registered in the shared
 * StationAlgorithmsData. Trains later than the delay threshold get no rules, and a moderately
 * delayed train may be sent to an alternate platform.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.dispatching.KeepExitOrderInStationAlgorithmConfiguration;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.dispatching.LoopTrainData;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcherTrainOrdering;
import com.cyrilia.trilogy.simulator.dispatching.TrainsEnteringStation;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps per-station queue state across calls, so one instance must receive every spawn, ordering,
 * reservation, turnback and kill event for its station.
 */
public class KeepExitOrderInStationExitStationOrder implements KeepExitOrderInStation {
    /**
     * Label attached to every interlocking rule this class creates, so the rules can be traced
     * back to this algorithm.
     */
    private final String ALGORITHM_NAME = "Keep train enter/exit order considering previous station exit order";
    private final MacroStation macroStation;
    private final SimEntityFactory factory;
    private final StationAlgorithmsData stationAlgorithmsData;
    private final SimStationDispatcherTrainOrdering simStationDispatcher;
    private final StationConflictDetection stationConflictDetection;
    private final Logger logger = LoggerFactory.getLogger(KeepExitOrderInStationExitStationOrder.class);

    /**
     * Trains reported through trainArrivedInStation; only turnback and kill remove them, and
     * callers get a read-only view.
     */
    private final Set<SimTrain> arrivedTrains;

    // platform selected for the last processed train, reset on each ordering request
    private MacroTrainPathEntry lastProcessedTrainPlatform = null;
    
    /**
     * Trains expected to ask for the home signal; filled on spawn for every entry that is not the
     * train's origin.
     */
    private final TrainsEnteringStation askForHomeTrains;
    /**
     * Trains whose entrance ordering has been processed but whose home route is not yet reserved;
     * insertion order is kept so merged maps iterate in a stable order.
     */
    private final Map<SimTrain, MacroTrainActualPathEntry> reservedHomeRouteTrains;
    /**
     * Trains expected to ask for the exit signal, including not-yet-departed connection trains of
     * a train that ends here.
     */
    private final Map<SimTrain, MacroTrainActualPathEntry> askForExitTrains;
    /**
     * Trains whose exit ordering has been processed but whose exit route is not yet reserved.
     */
    private final Map<SimTrain, MacroTrainActualPathEntry> reservedExitRouteTrains;
    /**
     * A last known delay above this value makes both ordering steps create no rules.
     */
    private final int delayThreshold;
    /**
     * Null when alternate tracks are disabled; otherwise the minimum delay at which an alternate
     * platform may be chosen.
     */
    private final Integer alternateTrackDelayThreshold;

    /**
     * Set only by exit ordering, and only when exactly one blocking train was found; null
     * otherwise.
     */
    private SimTrain lastBlockingTrain = null;
    
    /**
     * Queues start empty, and the conflict detector receives this instance so it can work
     * alongside the algorithm's own queues.
     */
    public KeepExitOrderInStationExitStationOrder(MacroStation macroStation, KeepExitOrderInStationAlgorithmConfiguration configuration,
            SimEntityFactory factory, Micro micro, StationAlgorithmsData stationAlgorithmsData,
            SimStationDispatcherTrainOrdering simStationDispatcher) {

        this.macroStation = macroStation;
        this.factory = factory;
        this.stationAlgorithmsData = stationAlgorithmsData;
        this.simStationDispatcher = simStationDispatcher;

        this.arrivedTrains = new HashSet<>();
        this.askForHomeTrains = new TrainsEnteringStation();
        this.reservedHomeRouteTrains = new LinkedHashMap<>();
        this.askForExitTrains = new LinkedHashMap<>();
        this.reservedExitRouteTrains = new LinkedHashMap<>();

        this.delayThreshold = configuration.getDelayThreshold();
        if (configuration.getAlternateTrackEnabled())
            alternateTrackDelayThreshold = configuration.getAlternateTrackDelayThreshold();
        else alternateTrackDelayThreshold = null;
        
        // Full detection also gets the factory, micro model and shared algorithm data; line-only
        // detection needs just the dispatcher and configuration.
        if (configuration.isFullDispatcherEnabled()) {
            stationConflictDetection = new FullStationConflictDetection(factory, micro, simStationDispatcher,
                    stationAlgorithmsData, this, configuration);
        } else {
            stationConflictDetection = new LineOnlyStationConflictDetection(simStationDispatcher,
                    configuration, this);
        }
    }

    @Override
    public StationConflictDetection getStationConflictDetection() {
        return stationConflictDetection;
    }
    
    /*
     * Those are the main methods
     */
    @Override
    public Set<SimTrain> createDispatingRulesForTrainOrdering(double time, SimTrain train, SimStopSignal currentTargetSignal,
            MacroTrainActualPathEntry currentEntry, boolean trainEnteringStation) {
        
        // Reset here so getAssignedPlatform reports an alternate platform only if the entrance
        // step of this very call picked one.
        lastProcessedTrainPlatform = null;
        Set<SimTrain> trainsInvolvedInDispatchingRules = new LinkedHashSet<>();
        // The set returned by the entrance step is not added to the result; only trains involved
        // in exit rules are returned.
        if (trainEnteringStation) {
            createDispatingRulesForTrainOrderingEntrance(time, train, currentTargetSignal, currentEntry);
            // A passing train that does not end here has its exit ordered in the same call as its
            // entrance.
            if (currentEntry.isPass() && !currentEntry.isDestination()) {
                trainsInvolvedInDispatchingRules.addAll(
                        createDispatingRulesForTrainOrderingExit(time, train, currentTargetSignal, currentEntry));
                
                // Moving the train to the reserved exit queue keeps it among the not-yet-exited
                // trains seen by later exit orderings of other trains.
                MacroTrainActualPathEntry pe = askForExitTrains.remove(train);
                if (pe != null) 
                    reservedExitRouteTrains.put(train, pe);
            }
            
            // If the train was queued for entrance, its queued entry is recorded as having a
            // reserved home route.
            LoopTrainData ltd = askForHomeTrains.trainInvolvedStation(train);
            if (ltd != null) {
                reservedHomeRouteTrains.put(train, ltd.getEntry());
            }
        }
        // A train that stops or starts here asks for ordering at the exit signal instead of at the
        // home signal.
        if (!trainEnteringStation && (currentEntry.isIntermediateStop() || currentEntry.isDeparture())) {
            trainsInvolvedInDispatchingRules.addAll(
                    createDispatingRulesForTrainOrderingExit(time, train, currentTargetSignal, currentEntry));
            
            MacroTrainActualPathEntry pe = askForExitTrains.remove(train);
            if (pe != null) 
                reservedExitRouteTrains.put(train, pe);
        }
        return trainsInvolvedInDispatchingRules;
    }
    
    @Override
    public MacroTrainPathEntry getAssignedPlatform() {
        return lastProcessedTrainPlatform;
    }

    /**
     * Creates rules that let this train enter only after trains that must keep the previous
     * station exit order; returns the blocking trains that got a rule.
     */
    Set<SimTrain> createDispatingRulesForTrainOrderingEntrance(double time, SimTrain train, SimStopSignal currentTargetSignal,
            MacroTrainActualPathEntry currentEntry) {
        
        // go backwards up to the first entry of the run
        MacroTrainActualPathEntry firstEntry = currentEntry;
        // Assumes the chain of previous entries always reaches an entry flagged as first.
        while (!firstEntry.isFirstEntry())
            firstEntry = firstEntry.getPreviousEntry();
        // if not departed yet, use the delay of the first entry
        Double delay = firstEntry.isDeparted()? StationConflictDetection.getLastKnownDelay(time, currentEntry, true) :
                StationConflictDetection.getLastKnownDelay(time, firstEntry, false);

        // A last entry with no connection means the train's run ends at this station.
        boolean isLastEntry = currentEntry.isLastEntry() && currentEntry.getConnection() == null;

        // if the train is delayed don't create the conflict rules
        if (delay != null) {
            // Too late, ending here or turning back: no ordering is imposed and the empty set is
            // returned.
            if (delay > delayThreshold || isLastEntry || currentEntry.isTurnback()) {
                return Collections.EMPTY_SET;
            }

            // An alternate platform is considered only when enabled, the delay reaches its
            // threshold, alternatives exist, the train has no assigned platform yet, and the
            // planned track is already assigned to another train.
            if (alternateTrackDelayThreshold != null && 
                    delay >= alternateTrackDelayThreshold &&
                    currentEntry.getAlternateEntries() != null &&
                    !currentEntry.getAlternateEntries().isEmpty() &&
                    !stationAlgorithmsData.isPlatformAssignedForTrain(train) &&
                    stationAlgorithmsData.getAssignedPlatformsMap().containsValue(currentEntry.getStationTrack())
                    ) {
                
                // collect the departure times of the trains standing on the planned and alternate tracks
                TreeMap<Integer, MacroTrainPathEntry> alternateEntriesSortedByDepartureTimes = new TreeMap<>();
                // Keys are departure times, so two tracks with the same departure time keep only
                // the entry put last. Example: planned track freed at 600, alternate A at 480,
                // alternate B at 720 gives keys 480, 600, 720.
                Integer dTime = getDepartureTimeOfTrainStandingOnStationTrack(currentEntry);
                    // also include the current entry
                if (dTime != null)
                    alternateEntriesSortedByDepartureTimes.put(dTime, currentEntry);

                // The first alternate whose track is not assigned to any train is taken at once;
                // the loop stops, so later alternates add no departure times.
                for (MacroTrainPathEntry.AlternateMacroTrainPathEntry alternateEntry : currentEntry.getAlternateEntries()) {
                    if (!stationAlgorithmsData.getAssignedPlatformsMap().containsValue(alternateEntry.getStationTrack())) {
                        lastProcessedTrainPlatform = alternateEntry;
                        logger.warn("Train " + train.getTrainNumber() + " selected alternative track " +
                                alternateEntry.getStationTrack().getName() + " at station " + macroStation.getName());
                        stationConflictDetection.selectedAlternateTrack(train, currentEntry, lastProcessedTrainPlatform);
                        break;
                    } else {
                        // An occupied alternate is kept as a fallback keyed by the departure time
                        // of the train standing on it.
                        dTime = getDepartureTimeOfTrainStandingOnStationTrack(alternateEntry);
                        if (dTime != null)
                            alternateEntriesSortedByDepartureTimes.put(dTime, alternateEntry);
                    }
                }
                
                // no empty track is found, choose the earliest departure
                if (lastProcessedTrainPlatform == null && 
                        !alternateEntriesSortedByDepartureTimes.isEmpty()) {
                    
                    // All tracks occupied: the lowest key wins, so in the example above alternate
                    // A (480) is chosen. With no known departure times the train keeps its planned
                    // track.
                    lastProcessedTrainPlatform = alternateEntriesSortedByDepartureTimes.firstEntry().getValue();
                    logger.warn("Train " + train.getTrainNumber() + " selected alternative track " +
                            lastProcessedTrainPlatform.getStationTrack().getName() + " at station " + macroStation.getName());
                    stationConflictDetection.selectedAlternateTrack(train, currentEntry, lastProcessedTrainPlatform);
                }
            }

            // Rules are placed on the interlocking that owns the signal the train is approaching.
            SimInterlocking interlocking = currentTargetSignal.getInterlocking();

            Set<StationInterlockingRule> conflictingTrainCandidates =
                    stationConflictDetection.lookForHomeConflictingTrainCourse(time, train, currentEntry, currentTargetSignal);

            // Trains still queued or holding a reserved home route; for a train present in both,
            // the reserved entry overwrites the queued one.
            Map<SimTrain, MacroTrainActualPathEntry> notAlreadyEnteredTrains = new LinkedHashMap<>();
            notAlreadyEnteredTrains.putAll(askForHomeTrains.getQueuedForEntranceTrains());
            notAlreadyEnteredTrains.putAll(reservedHomeRouteTrains);

            Set<SimTrain> conflictingTrains = new HashSet<>();
            for (StationInterlockingRule ctc : conflictingTrainCandidates) {
                // A rule is made only against a candidate that is itself next in order to enter.
                if (verifyConflictingTrainIsTheNextToEnter(ctc.getBlockingTrain(), ctc.getBlockingEntry(), notAlreadyEnteredTrains)) {
                    // skip if a rule in the opposite direction already exists
                    boolean createRule = true;
                    // If the blocking train already waits on this train, no reverse rule is added,
                    // so the two trains never wait for each other.
                    for (StationInterlockingRule r : stationAlgorithmsData.getTrainInvolvedInDispatchingRules(ctc.getBlockingTrain(), true)) {
                        if (r.getBlockingTrain() == train)
                            createRule = false;
                    }
                    if (createRule) {
                        conflictingTrains.add(ctc.getBlockingTrain());
                        // This train may enter only AFTER the blocking train's event reported by
                        // the detector.
                        stationAlgorithmsData.createInterlockingRule(time, interlocking, train, currentEntry,
                                InterlockingRuleBuilder.Event.ENTER, InterlockingRuleBuilder.Timing.AFTER,
                                ctc.getBlockingTrain(), ctc.getBlockingEntry(), ctc.getBlockingEvent(), null, ALGORITHM_NAME);
                    }
                }
            }
            // Contains only the trains for which a rule was actually created.
            return conflictingTrains;

        }
        return Collections.EMPTY_SET;
    }
    
    /**
     * Returns the departure time of the first train found whose assigned platform is this entry's
     * track and whose departure time is known, or null if none.
     */
    private Integer getDepartureTimeOfTrainStandingOnStationTrack(MacroTrainPathEntry alternateEntry) {
        for (Map.Entry<SimTrain, MacroStationTrack> esm : stationAlgorithmsData.getAssignedPlatformsMap().entrySet()) {
            if (esm.getValue() == alternateEntry.getStationTrack()) {
                MacroTrainPathEntry e = stationAlgorithmsData.getTrainInStationEntry(esm.getKey());
                if (e != null && e.getDepartureTime() != null)
                    return e.getDepartureTime();
            }
        }
        return null;
    }

    /**
     * Creates rules that let this train exit only after trains that must keep the exit order;
     * returns those trains.
     */
    Set<SimTrain> createDispatingRulesForTrainOrderingExit(double time, SimTrain train, SimStopSignal currentTargetSignal,
            MacroTrainActualPathEntry currentEntry) {

        // Cleared first so a call that returns early leaves no stale blocking train behind.
        lastBlockingTrain = null;
        
        // Unlike entrance, the delay is always taken from the current entry.
        Double delay = StationConflictDetection.getLastKnownDelay(time, currentEntry, false);

        if (delay != null) {
            // A train on its last entry never leaves the station, so no exit ordering is needed.
            if (delay > delayThreshold || currentEntry.isLastEntry()) {
                return Collections.EMPTY_SET;
            }

            SimInterlocking interlocking = currentTargetSignal.getInterlocking();

            Map<SimTrain, MacroTrainActualPathEntry> conflictingTrainCandidates =
                    stationConflictDetection.lookForExitExitConflictingTrainCourse(time, train, currentEntry);

            // The train itself is removed so it is never compared against its own queue entry.
            Map<SimTrain, MacroTrainActualPathEntry> notAlreadyExitedTrains = new LinkedHashMap<>();
            notAlreadyExitedTrains.putAll(askForExitTrains);
            notAlreadyExitedTrains.putAll(reservedExitRouteTrains);
            notAlreadyExitedTrains.remove(train);

            Map<SimTrain, MacroTrainActualPathEntry> conflictingTrains = new LinkedHashMap<>();
            for (Map.Entry<SimTrain, MacroTrainActualPathEntry> candidateConflictingTrain : conflictingTrainCandidates.entrySet()) {
                if (verifyConflictingTrainIsTheNextToExit(candidateConflictingTrain.getKey(), candidateConflictingTrain.getValue(),
                        notAlreadyExitedTrains)) {
                    // Skip existing rules between two trains (one un-cancelled exists in the other verse)
                    boolean existingOppositeRule =
                            stationAlgorithmsData.getTrainsInvolvedInManualDispatchingRules(candidateConflictingTrain.getKey(),
                                    candidateConflictingTrain.getValue(), false).contains(train);
                    // Automatic rules already blocking the candidate on this train also count as
                    // an opposite rule.
                    for (StationInterlockingRule rule : stationAlgorithmsData.getTrainInvolvedInDispatchingRules(candidateConflictingTrain.getKey(), false)) {
                        if (rule.getBlockingTrain() == train)
                            existingOppositeRule = true;
                    }
                    if (!existingOppositeRule) {
                        conflictingTrains.put(candidateConflictingTrain.getKey(), candidateConflictingTrain.getValue());
                    }
                }
            }

            // Each surviving candidate yields a rule: this train exits AFTER the candidate exits.
            for (Map.Entry<SimTrain, MacroTrainActualPathEntry> conflictingTrain : conflictingTrains.entrySet()) {
                stationAlgorithmsData.createInterlockingRule(time, interlocking, train, currentEntry,
                        InterlockingRuleBuilder.Event.EXIT, InterlockingRuleBuilder.Timing.AFTER,
                        conflictingTrain.getKey(), conflictingTrain.getValue(), InterlockingRuleBuilder.Event.EXIT,
                        null, ALGORITHM_NAME);
            }
            
            // With two or more blockers no single blocking train can be named, so the field stays
            // null.
            if (conflictingTrains.size() == 1)
                lastBlockingTrain = conflictingTrains.keySet().iterator().next();
            
            // The returned set is a live view of a map local to this call.
            return conflictingTrains.keySet();
        }
        return Collections.EMPTY_SET;
    }
    
    @Override
    public SimTrain getLastBlockingTrain() {
        return lastBlockingTrain;
    }
    
    @Override
    public void trainExitedDispatchingArea(SimTrain train, MacroTrainPathEntry currentEntry) {
        // Rejects entries that belong to a station other than the dispatcher's.
        Preconditions.checkArgument(currentEntry.getStation() == simStationDispatcher.getMacroStation());

        // The home queue and the arrived set are left untouched here.
        reservedHomeRouteTrains.remove(train);
        askForExitTrains.remove(train);
        reservedExitRouteTrains.remove(train);
    }

    @Override
    public void onTrainSpawn(SimTrain train, MacroTrainActualPathEntry currentEntry, AvailableMicroTrainPaths availablePaths) {

        // The detector is notified before the queues change.
        stationConflictDetection.onTrainSpawn(train, currentEntry, availablePaths);

        // A non-origin entry means the train reaches the station from outside, so it must ask for
        // the home route.
        if (!currentEntry.isOrigin()) {
            askForHomeTrains.addTrain(train, currentEntry);
        }
        // A train ending here never exits; instead each outgoing connection train is queued for
        // exit if it is not queued yet, has not departed, and either its line is enabled or it
        // carries dispatching rules.
        if (currentEntry.isDestination()) {

            // queue the not yet departed outgoing connection trains for exit
            if (currentEntry.getConnection() != null) {
                for (MacroTrainActualPathEntry connectionEntry : currentEntry.getConnection().getOutgoingPathEntries()) {
                    SimTrain connectionTrain = factory.createEntityFor(connectionEntry.getMacroTrain(), SimTrain.class);
                    if (!askForExitTrains.containsKey(connectionTrain) && !connectionEntry.isDeparted() &&
                            (stationAlgorithmsData.isLineEnabled(connectionEntry) || !connectionEntry.getDispatchingRules().isEmpty())
                            ) {
                        askForExitTrains.put(connectionTrain, connectionEntry);
                    }
                }
            }
            
        } else {
            // Any other train will leave through an exit signal and is queued for it.
            askForExitTrains.put(train, currentEntry);
        }
    }

    @Override
    public void onTrainTurnback(SimTrain train, MacroTrainActualPathEntry currentEntry, AvailableMicroTrainPaths availablePaths) {

        // All state is cleared before re-spawning, so the turned-back train is queued afresh for
        // its new entry.
        arrivedTrains.remove(train);
        askForHomeTrains.removeTrain(train);
        reservedHomeRouteTrains.remove(train);
        askForExitTrains.remove(train);
        reservedExitRouteTrains.remove(train);

        onTrainSpawn(train, currentEntry, availablePaths);
    }

    @Override
    public void onTrainKilled(SimTrain train) {
        // Removes the train from every queue and from the arrived set.
        arrivedTrains.remove(train);
        askForHomeTrains.removeTrain(train);
        reservedHomeRouteTrains.remove(train);
        askForExitTrains.remove(train);
        reservedExitRouteTrains.remove(train);
    }

    // TODO maybe compare with the real route of the other train (could be different, even if they share the same first track)

    Set<SimTrain> lookForAllConflictingTrainCourse(SimTrain train, MacroTrainActualPathEntry currentEntry) {
        // get trains that will be in conflict as soon the former exits

        Preconditions.checkNotNull(train);
        Preconditions.checkNotNull(currentEntry);

        // All four queues merged; a later map overwrites an earlier one for the same train.
        Map<SimTrain, MacroTrainActualPathEntry> notAlreadyEnteredTrains = new LinkedHashMap<>();
        notAlreadyEnteredTrains.putAll(askForHomeTrains.getQueuedForEntranceTrains());
        notAlreadyEnteredTrains.putAll(reservedHomeRouteTrains);
        notAlreadyEnteredTrains.putAll(askForExitTrains);
        notAlreadyEnteredTrains.putAll(reservedExitRouteTrains);

        Set<SimTrain> conflictingTrains = new LinkedHashSet<>();

        for (SimTrain st : notAlreadyEnteredTrains.keySet()) {
            // A queued train that the dispatcher reports as uncontrolled stops the simulation with
            // an error.
            if (simStationDispatcher.isUncontrolledTrain(st))
                throw new RuntimeException("Train " + st.getTrainNumber() +
                        " passed the station axis of " + currentEntry.getStation().getName() +
                        " station without announcing at home signal. Check the station area and Home signals or turn off dispatching for this station");
        }

        for (Map.Entry<SimTrain, MacroTrainActualPathEntry> candidateCrossingTrain : notAlreadyEnteredTrains.entrySet()) {

            MacroTrainActualPathEntry candidateActualPathEntry = candidateCrossingTrain.getValue();

            // Time zero is passed, unlike the ordering steps, which pass the current time.
            Double lastKnownDelay = StationConflictDetection.getLastKnownDelay(0, candidateActualPathEntry, true);

            //1. discard itself
            //2. discard trains with missing delay info (list contains also trains not yet departed)
            //3. discard previous trains departed (cannot be in conflict)
            //4. discard train with delay over threshold

            if (candidateCrossingTrain.getKey() == train || //discard itself
                    lastKnownDelay == null || //discard trains with missing delay info (list contains also trains not yet departed)
                    candidateActualPathEntry.getPreviousEntry() == null ||
                    currentEntry.getPreviousEntry() == null ||
                    currentEntry.getDepartureTime() == null ||
                    candidateActualPathEntry.getDepartureTime() == null ||
                    candidateActualPathEntry.getDepartureTime() >= currentEntry.getDepartureTime() || //discard previous trains departed (cannot be in conflict)
                    lastKnownDelay > delayThreshold || //discard late trains
                    candidateActualPathEntry.isLastEntry() ||
                    candidateActualPathEntry.getOutboundTrack() != currentEntry.getOutboundTrack() ||
                    candidateActualPathEntry.getPreviousEntry().getOutboundTrack() == currentEntry.getPreviousEntry().getOutboundTrack()
                    ) {
                // A candidate counts only if it departs strictly earlier, is not late, continues
                // beyond here, leaves on the same outbound track and came from a different
                // outbound track at the previous station. Example: both leave on track X, the
                // candidate at 300 and the train at 360, from tracks 1 and 2 respectively:
                // conflict.
                continue;
            }

            conflictingTrains.add(candidateCrossingTrain.getKey());
        }

        return conflictingTrains;
    }

    // Functions

    // Return true if is 'train' the next to enter among trains
    boolean verifyConflictingTrainIsTheNextToEnter(SimTrain train, MacroTrainActualPathEntry currentEntry,
                                                   Map<SimTrain, MacroTrainActualPathEntry> notAlreadyEnteredTrains) {

        // Returns true when this train should be the next to enter among the waiting trains.
        Preconditions.checkNotNull(train);
        Preconditions.checkNotNull(currentEntry);

        // A train not among the waiting trains is treated as free to enter.
        if (!notAlreadyEnteredTrains.containsKey(train))
            return true;

        boolean ret = true;
        for (Map.Entry<SimTrain, MacroTrainActualPathEntry> candidateCrossingTrain : notAlreadyEnteredTrains.entrySet()) {
            if (candidateCrossingTrain.getKey() == train)
                continue; // discard itself

            MacroTrainActualPathEntry candidateActualPathEntry = candidateCrossingTrain.getValue();

            // same station track and same outbound track at the previous station: keep the previous station exit order
            if (Objects.equals(candidateActualPathEntry.getStationTrack(), currentEntry.getStationTrack()) &&
                    checkPreviousEntryTrack(candidateActualPathEntry, currentEntry)
                    ) {
                // Results are ANDed, so one candidate for which this train did not exit first
                // makes the answer false.
                ret &= (simStationDispatcher.whichTrainExitedFirst(train, candidateCrossingTrain.getKey()) ==
                        SimStationDispatcherTrainOrdering.ExitOrderResponse.FIRST);
            }
        }
        return ret;
    }

    // Return true if is 'train' the next to exit among trains
    boolean verifyConflictingTrainIsTheNextToExit(SimTrain train, MacroTrainActualPathEntry currentEntry,
                                                  Map<SimTrain, MacroTrainActualPathEntry> notAlreadyExitedTrains) {

        // Returns true when this train should be the next to exit among the waiting trains.
        Preconditions.checkNotNull(train);
        Preconditions.checkNotNull(currentEntry);

        boolean ret = true;

        // Trains starting here have no inbound track to compare, so only the manual rule check
        // applies.
        if (!currentEntry.isOrigin()) {
            // trains arriving on the same inbound track must keep their exit order
            for (Map.Entry<SimTrain, MacroTrainActualPathEntry> candidateCrossingTrain : notAlreadyExitedTrains.entrySet()) {
                if (candidateCrossingTrain.getKey() == train)
                    continue; // discard itself

                MacroTrainActualPathEntry candidateActualPathEntry = candidateCrossingTrain.getValue();

                // Only trains that came in on the same inbound track must keep their exit order.
                if (candidateActualPathEntry.getInboundTrack() == currentEntry.getInboundTrack()) {
                    ret &= (simStationDispatcher.whichTrainExitedFirst(train, candidateCrossingTrain.getKey()) ==
                            SimStationDispatcherTrainOrdering.ExitOrderResponse.FIRST);
                }
            }
        }
        // follow the trains blocking this one through manual dispatching rules
        if (ret) {
            // Follows manual rules: the answer becomes that of the first blocking train found
            // queued for entrance, and any further blocking trains are not checked.
            Set<SimTrain> blockingTrains = stationAlgorithmsData.getTrainsInvolvedInManualDispatchingRules(train, currentEntry, false);
            for (SimTrain blockingTrain : blockingTrains) {
                // find entry to pass to function
                MacroTrainActualPathEntry blockingEntry = stationAlgorithmsData.getQueuedForEntranceTrains().get(blockingTrain);
                if (blockingEntry != null)
                    return verifyConflictingTrainIsTheNextToExit(blockingTrain, blockingEntry, notAlreadyExitedTrains);
            }
        }
        return ret;
    }

    /**
     * Two entries without a common previous exit to compare are treated as matching.
     */
    boolean checkPreviousEntryTrack(MacroTrainActualPathEntry entry1, MacroTrainActualPathEntry entry2) {
        if (entry1.getPreviousEntry() != null && entry2.getPreviousEntry() != null)
            return entry1.getPreviousEntry().getOutboundTrack() == entry2.getPreviousEntry().getOutboundTrack();
        else return true;
    }

    /*
     * Methods required to the algorithm
     */
    @Override
    public void trainReservedHomeRoute(SimTrain train, Collection<StationInterlockingRule> removedRules) {
        // Normally the train was recorded as reserved; reserving without that is only logged and
        // the train is dropped from the entrance queue.
        MacroTrainActualPathEntry pe = reservedHomeRouteTrains.remove(train);
        if (pe == null && askForHomeTrains.isInQueue(train) != null) {
            askForHomeTrains.removeTrain(train);
            logger.debug("Train " + train.getTrainNumber() + " reserved home route of station " + macroStation.getCode() + " without asking to enter? (if the station dispatcher is created after train departure this is not an error)");
        }
    }
    
    @Override
    public void trainArrivedInStation(SimTrain train) {
        // Only added here; exit events do not remove the train.
        arrivedTrains.add(train);
    }

    @Override
    public void trainReservedExitRoute(SimTrain train, Collection<StationInterlockingRule> removedRules) {
        // The exit reservation closes the train's exit state, whichever exit queue it was in.
        MacroTrainActualPathEntry pe = reservedExitRouteTrains.remove(train);
        if (pe == null) {
            if (askForExitTrains.containsKey(train)) {
                askForExitTrains.remove(train);
                logger.debug("Train " + train.getTrainNumber() + " reserved exit route of station " + macroStation.getCode() + " without asking to exit? (keep closed for stop is unselected in the exit signal?)");
            } else {
                logger.debug("Train " + train.getTrainNumber() + " reserved exit route of station " + macroStation.getCode() + " without asking to exit? (if the station dispatcher is created after train departure this is not an error)");
            }
        }
        // Reaching the exit also means the train is past the home signal, so any leftover home
        // state is cleared.
        if (reservedHomeRouteTrains.containsKey(train)) {
            reservedHomeRouteTrains.remove(train);
            logger.debug("Train " + train.getTrainNumber() + " passed home signal of station " + macroStation.getCode() + " without notice?");
        } else if (askForHomeTrains.isInQueue(train) != null) {
            askForHomeTrains.removeTrain(train);
            logger.debug("Train " + train.getTrainNumber() + " passed home signal of station " + macroStation.getCode() + " without notice?");
        }

        // The detector is told after the queues are updated.
        stationConflictDetection.trainReservedExitRoute(train);
    }

    @Override
    public void forceRemoveTrain(SimTrain train) {
        // Clears all four queues but leaves the arrived set unchanged.
        askForHomeTrains.removeTrain(train);
        reservedHomeRouteTrains.remove(train);
        askForExitTrains.remove(train);
        reservedExitRouteTrains.remove(train);
    }

    // Getters
    
    @Override
    public TrainsEnteringStation getAskForHomeTrains() {
        // Returned directly, so callers can change the queue.
        return askForHomeTrains;
    }

    @Override
    public Map<SimTrain, MacroTrainActualPathEntry> getReservedHomeRouteTrains() {
        // Read-only view; changes made through the callbacks remain visible through it.
        return Collections.unmodifiableMap(reservedHomeRouteTrains);
    }

    @Override
    public Set<SimTrain> getTrainsArrivedInStation() {
        return Collections.unmodifiableSet(arrivedTrains);
    }
    
    @Override
    public Map<SimTrain, MacroTrainActualPathEntry> getAskForExitTrains() {
        // Unlike the reserved maps, returned as the live mutable map.
        return askForExitTrains;
    }

    @Override
    public Map<SimTrain, MacroTrainActualPathEntry> getReservedExitRouteTrains() {
        return  Collections.unmodifiableMap(reservedExitRouteTrains);
    }


    /*
     * Interface
     */
    @Override
    public boolean doesAlgorithmRecalculatesPaths() {
        // Decided entirely by the detector chosen at construction.
        return stationConflictDetection.doesAlgorithmRecalculatesPaths();
    }
    
    @Override
    public Set<List<MicroRoute>> getSelectableTrainStationRoutes(double time, SimTrain train, MacroTrainActualPathEntry trainEntry,
            SimStopSignal currentTargetSignal) {
        
        // Route selection is delegated to the conflict detector unchanged.
        return stationConflictDetection.getSelectableTrainStationRoutes(time, train, trainEntry, currentTargetSignal);
    }

}
