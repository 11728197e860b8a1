/*
 * Decides which trains a train leaving this station must let pass first, and records interlocking
 * rules at its target signal so that trains do not meet head-on on a single-track line next to the
 * border junction. The constructor builds a conflict detector (BASE or FULL) and a priority
 * dispatcher only when the configuration keeps pass order; otherwise both stay null and only the
 * plain line-segment checks run. canLetTrainDepart asks the exit line's dispatcher first and, when
 * that line has no blocking trains, delegates to the next station's ordering dispatcher.
 * createRulesForBorderJunction stores each train that received entrance rules, with its entry and
 * signal, in two maps keyed by train. trainReservedHomeRoute later removes both entries and queues
 * the train on the exit line.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.model.MacroLineSegment;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.dispatching.SingleTrackJunctionDeadlockPreventionAlgorithmConfiguration;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.simulator.dispatching.AvailableMicroTrainPaths;
import com.cyrilia.trilogy.simulator.dispatching.InterlockingSimJunctionDispatcher;
import com.cyrilia.trilogy.simulator.dispatching.SimLineSegmentDispatcher;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcherTrainOrdering;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleTrackJunctionDeadlockPrevention {

    /**
     * Label passed with every interlocking rule created here.
     */
    private final String ALGORITHM_NAME = "Single track section deadlock prevention";
    private final MacroStation macroStation;
    private final SimEntityFactory factory;
    private final InterlockingSimJunctionDispatcher simJunctionDispatcher;
    private final SingleTrackJunctionConflictDetector singleTrackJunctionConflictDetector;
    private final SingleTrackLinePriorityDispatcher singleTrackLinePriorityDispatcher;
    /**
     * Integer.MAX_VALUE when pass order is not kept or no threshold is configured, so a delay
     * compared against it never exceeds it.
     */
    private final int delayThreshold;
    /**
     * Insertion-ordered map of trains that got at least one entrance rule, with the path entry
     * used for them. It is read when a blocking train's entry is needed and cleared per train by
     * trainReservedHomeRoute.
     */
    private final Map<SimTrain, MacroTrainActualPathEntry> trainsOnExitQueue;
    /**
     * Target signal stored for each train in trainsOnExitQueue; the two maps are always put and
     * removed together.
     */
    private final Map<SimTrain, SimStopSignal> trainsOnExitQueueTargetSignal;

    private final Logger logger = LoggerFactory.getLogger(SingleTrackJunctionDeadlockPrevention.class);

    public SingleTrackJunctionDeadlockPrevention(Micro micro, MacroStation macroStation,
                                                 SingleTrackJunctionDeadlockPreventionAlgorithmConfiguration configuration,
                                                 SimEntityFactory factory, InterlockingSimJunctionDispatcher simJunctionDispatcher) {
        this.macroStation = macroStation;
        this.factory = factory;
        this.simJunctionDispatcher = simJunctionDispatcher;

        trainsOnExitQueue = new LinkedHashMap<>();
        trainsOnExitQueueTargetSignal = new LinkedHashMap<>();

        // When pass order is not kept, the detector and the priority dispatcher are left null;
        // createRulesForBorderJunction and onTrainSpawn check the detector before using either.
        if (configuration.isKeepPassOrderInBorderJunction()) {

            // A null threshold becomes MAX_VALUE, so isStandardOrderToBeRespected's delay checks
            // always pass and only the timetable comparison decides.
            if (configuration.getDelayThreshold() == null) {
                delayThreshold = Integer.MAX_VALUE;
            } else {
                delayThreshold = configuration.getDelayThreshold();
            }

            // Enabling the flag without choosing an algorithm fails construction instead of
            // leaving the detector unset.
            if (configuration.getKeepPassOrderInBorderJunctionArgorithm() == null) {
                throw new IllegalStateException("If isKeepPassOrderInBorderJunction returns true getKeepPassOrderInBorderJunctionArgorithm() cannot return null");
            }

            switch (configuration.getKeepPassOrderInBorderJunctionArgorithm()) {
                case BASE:
                    singleTrackJunctionConflictDetector = new BaseSingleTrackJunctionConflictDetector();
                    break;
                case FULL:
                    // Only the FULL detector receives the micro model, the station and the
                    // threshold; BASE takes no arguments.
                    singleTrackJunctionConflictDetector = new FullSingleTrackJunctionConflictDetector(micro, macroStation, delayThreshold);
                    break;
                default:
                    throw new IllegalStateException("getKeepPassOrderInBorderJunctionArgorithm returned unknown enum value");
            }

            // The priority dispatcher shares the same detector and threshold, so both judge
            // conflicts and delays alike.
            singleTrackLinePriorityDispatcher = new SingleTrackLinePriorityDispatcher(factory, singleTrackJunctionConflictDetector, delayThreshold);
        } else {
            singleTrackJunctionConflictDetector = null;
            delayThreshold = Integer.MAX_VALUE;
            singleTrackLinePriorityDispatcher = null;
        }
    }

    /**
     * Returns the trains that must pass before train may leave this station for its next one; an
     * empty set means no constraint.
     */
    public Collection<SimTrain> canLetTrainDepart(double time, SimTrain train, MacroTrainActualPathEntry currentEntry,
                                                  MacroStation fromStation) {

        // A train with no previous dispatcher entry is never held here.
        if (currentEntry.getDispatcherPreviousEntry() == null) {
            return Collections.EMPTY_SET;
        }
        MacroLineSegment entranceLineSegment = currentEntry.getDispatcherEntranceLineSegment();
        // Only a single-track entrance line can carry an opposing train into the segment this
        // train is about to leave. When there is no entrance line, this check is skipped.
        if (entranceLineSegment != null) {

            if (!entranceLineSegment.isSingleTrackLineSegment()) {
                return Collections.EMPTY_SET;
            }
        }

        // The last entry has no exit line, so nothing can conflict.
        if (currentEntry.isLastEntry()) {
            return Collections.EMPTY_SET;
        }

        MacroLineSegment exitLineSegment = currentEntry.getDispatcherExitLineSegment();
        SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment,
                SimLineSegmentDispatcher.class);
        MacroTrainActualPathEntry nextPathEntry = currentEntry.getDispatcherNextEntry();

        // Trains on the exit line that block this train from departing toward the next station.
        List<SimTrain> candidateIncomingLineTrains = exitLineDispatcher.getBlockingTrains(
                macroStation, train);

        // Keep only the blocking trains that will leave the exit line onto this train's entrance line segment
        if (!candidateIncomingLineTrains.isEmpty()) {
            // Only trains whose own exit line is this train's entrance line are kept. The method
            // returns here even when this filter leaves the set empty, so the next station is not
            // consulted whenever the exit line reports any blocking train. Example: train A leaves
            // X for Y; train B comes from Y into X and then continues onto A's entrance line, so B
            // is returned.
            Set<SimTrain> incomingLineTrains = new HashSet<>();
            List<SimLineSegmentDispatcher.LineTrain> lineTrains = exitLineDispatcher.getIncomingLineTrains(macroStation);
            for (SimLineSegmentDispatcher.LineTrain lineTrain : lineTrains) {
                if (candidateIncomingLineTrains.contains(lineTrain.getTrain())) {
                    MacroLineSegment conflictingLineSegment = lineTrain.getPathEntry().getDispatcherExitLineSegment();
                    // Trains with no exit line from this station cannot use this train's entrance
                    // line.
                    if (conflictingLineSegment == null) {
                        continue;
                    }

                    if (conflictingLineSegment.equals(entranceLineSegment)) {
                        incomingLineTrains.add(lineTrain.getTrain());
                    }
                }
            }
            return incomingLineTrains;
        }

        // Ask the next station's dispatcher, ignoring trains that already entered the junction
        MacroStation nextStation = nextPathEntry.getStation();
        SimStationDispatcherTrainOrdering nextStationDispatcher = factory.createEntityFor(nextStation,
                SimStationDispatcherTrainOrdering.class);
        Collection<SimTrain> nextStationTrains = nextStationDispatcher.canLetTrainDepart(time, train, nextPathEntry, macroStation);
        if (!nextStationTrains.isEmpty()) {
            // Entries are removed in place through the iterator, so the collection returned by the
            // next dispatcher must allow removal whenever it is non-empty.
            Iterator<SimTrain> iST = nextStationTrains.iterator();
            while (iST.hasNext()) {
                SimTrain nextStationTrain = iST.next();
                // A train already inside the junction can no longer be held back by a rule here.
                if (simJunctionDispatcher.trainEnteredJunction(nextStationTrain)) {
                    iST.remove();
                }
            }
            return nextStationTrains;
        }

        return Collections.EMPTY_SET;
    }

    /**
     * Gives the same answer as canLetTrainDepart; the extra blockingTrains argument does not
     * change the result.
     */
    public Collection<SimTrain> canLetTrainDepartAfter(double time, SimTrain train, MacroTrainActualPathEntry currentEntry,
                                                       MacroStation fromStation, Set<SimTrain> blockingTrains) {
        return canLetTrainDepart(time, train, currentEntry, fromStation);
    }

    /**
     * Creates interlocking rules that keep train at currentTargetSignal until the chosen trains
     * have passed. If no rule is created, it falls back to createLineRule, which works on the exit
     * line alone.
     */
    public void createRulesForBorderJunction(double time, SimTrain train, SimStopSignal currentTargetSignal,
                                              MacroTrainActualPathEntry currentEntry, Set<SimTrain> blockingTrainsByManualDispRuleAtHomeSignal) {

        // A train ending here has no exit line to protect.
        if (currentEntry.isDestination()) {
            return;
        }

        MacroLineSegment exitLineSegment = currentEntry.getDispatcherExitLineSegment();

        // Insertion-ordered map of every train that received a rule in this call, with its path
        // entry or null.
        LinkedHashMap<SimTrain, MacroTrainActualPathEntry> entranceRuleTrains = new LinkedHashMap<>();

        //Only if the exit line segment is a single track line segment
        if (singleTrackJunctionConflictDetector != null && exitLineSegment.isSingleTrackLineSegment()
                && !simJunctionDispatcher.isUncontrolledTrain(train)) {

            // Each train currently asking to enter the junction is a candidate to go first.
            for (Map.Entry<SimTrain, MacroTrainActualPathEntry> espi : simJunctionDispatcher.getAskForEntranceTrains().entrySet()) {
                MacroTrainActualPathEntry candidateEntry = espi.getValue();
                // This skips the train itself and any candidate that ends or turns back here,
                // since neither continues onto the line.
                if (espi.getKey() == train || currentEntry.isDestination() || candidateEntry.isDestination() || candidateEntry.isTurnback()) {
                    continue;
                }

                // Returns true when timetable order, delays or priority weights say the candidate
                // should pass before this train.
                if (singleTrackLinePriorityDispatcher.checkTimetableAndDelayConditions(time,
                        (StopSignal) currentTargetSignal.getSignallingSignal(),
                        currentEntry, candidateEntry)) {
                    SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment,
                            SimLineSegmentDispatcher.class);
                    SimStationDispatcherTrainOrdering nextStationDispatcher = factory.createEntityFor(currentEntry.getDispatcherNextEntry().getStation(),
                            SimStationDispatcherTrainOrdering.class);
                    // A rule is added only when the candidate is not already queued on the exit
                    // line and the next station's dispatcher does not report it blocked by a new
                    // rule involving this train.
                    if (!exitLineDispatcher.isTrainQueued(espi.getKey())) {
                        if (!nextStationDispatcher.isTrainBlockedByNewRule(espi.getKey(), train)) {
                            simJunctionDispatcher.createInterlockingRule(time, currentTargetSignal.getInterlocking(), train, currentEntry,
                                    espi.getKey(), null, ALGORITHM_NAME);
                            entranceRuleTrains.put(espi.getKey(), espi.getValue());
                        }

                    }
                }
            }
            // Every train that the next station says must depart before this one also gets a rule
            // at this signal.
            MacroTrainActualPathEntry nextStationEntry = currentEntry.getDispatcherNextEntry();
            MacroStation nextStation = nextStationEntry.getStation();
            SimStationDispatcherTrainOrdering nextStationDispatcher = factory.createEntityFor(nextStation,
                    SimStationDispatcherTrainOrdering.class);
            Collection<SimTrain> blockingTrains = nextStationDispatcher.canLetTrainDepart(time,
                    train, nextStationEntry, macroStation);
            for (SimTrain blockingTrain : blockingTrains) {
                SimInterlocking interlocking = currentTargetSignal.getInterlocking();
                simJunctionDispatcher.createInterlockingRule(time, interlocking, train, currentEntry,
                        blockingTrain, null, ALGORITHM_NAME);
                // Null when the blocking train was never put in trainsOnExitQueue; null entries
                // are kept and counted in the edge-track filter below.
                MacroTrainActualPathEntry blockingEntry = trainsOnExitQueue.get(blockingTrain);
                entranceRuleTrains.put(blockingTrain, blockingEntry);
            }
        }

        // Storing the train and its signal lets trainReservedHomeRoute finish the exit-line
        // handling once the home route is reserved.
        if (!entranceRuleTrains.isEmpty()) {
            trainsOnExitQueue.put(train, currentEntry);
            trainsOnExitQueueTargetSignal.put(train, currentTargetSignal);
            SimStationDispatcherTrainOrdering nextStationDispatcher = factory.createEntityFor(
                    exitLineSegment.getOtherStation(macroStation), SimStationDispatcherTrainOrdering.class);
            // The exit line is only updated when the station at its other end reports that its
            // dispatcher controls line segments.
            if (nextStationDispatcher.isLineSegmentControllingDispatcher()) {
                if (exitLineSegment.isSingleTrackLineSegment()) {

                    MacroTrainActualPathEntry nextPathEntry = currentEntry.getDispatcherNextEntry();
                    SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment,
                            SimLineSegmentDispatcher.class);
                    // Holds the rule trains whose inbound track is an edge track of the exit line,
                    // plus any train whose entry is unknown.
                    HashSet<SimTrain> est = new HashSet<>();

                    for (Map.Entry<SimTrain, MacroTrainActualPathEntry> esm : entranceRuleTrains.entrySet()) {
                        if (esm.getValue() != null) {
                            if (exitLineSegment.getEdgeTracks().contains(esm.getValue().getInboundTrack())) {
                                est.add(esm.getKey());
                            }
                        } else {
                            est.add(esm.getKey());
                        }

                    }

                    // The line dispatcher is told that train may be sent only after the trains in
                    // est.
                    exitLineDispatcher.canSendTrainAfter(
                            train, nextPathEntry, est, macroStation);
                }
            }
        } else {
            // No entrance rule was needed, so the line rules alone decide.
            createLineRule(time, train, currentTargetSignal, currentEntry, blockingTrainsByManualDispRuleAtHomeSignal);
        }
    }

    /**
     * Blocking trains from a manual dispatcher rule at the home signal take precedence: the train
     * is sent after them. Otherwise the exit line is checked directly, but only when the far
     * station controls that line and the line is single track.
     */
    void createLineRule(double time, SimTrain train, SimStopSignal currentTargetSignal, 
                                MacroTrainActualPathEntry currentEntry, Set<SimTrain> blockingTrainsByManualDispRuleAtHomeSignal) {
        MacroLineSegment exitLineSegment = currentEntry.getDispatcherExitLineSegment();
        MacroTrainActualPathEntry nextPathEntry = currentEntry.getDispatcherNextEntry();

        if (!blockingTrainsByManualDispRuleAtHomeSignal.isEmpty()) {
            SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment,
                    SimLineSegmentDispatcher.class);
            exitLineDispatcher.canSendTrainAfter(
                    train, nextPathEntry, blockingTrainsByManualDispRuleAtHomeSignal, macroStation);
        } else {
            SimStationDispatcherTrainOrdering nextStationDispatcher = factory.createEntityFor(exitLineSegment.getOtherStation(macroStation),
                    SimStationDispatcherTrainOrdering.class);
            if (nextStationDispatcher.isLineSegmentControllingDispatcher()) {
                if (exitLineSegment.isSingleTrackLineSegment()) {
                    createExitLineRule(time, train, currentEntry, currentTargetSignal, exitLineSegment, nextPathEntry);
                }
            }
        }
    }

    /**
     * Stacks the train onto the exit line when the line dispatcher reports no conflicting trains.
     * Otherwise it creates one interlocking rule at the target signal for each conflicting train.
     */
    void createExitLineRule(double time, SimTrain train, MacroTrainActualPathEntry currentEntry,
                                    SimStopSignal currentTargetSignal, MacroLineSegment exitLineSegment, MacroTrainActualPathEntry nextPathEntry) {
        SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment, SimLineSegmentDispatcher.class);
        Set<SimTrain> conflictingTrains = exitLineDispatcher.canSendTrain(
                train, nextPathEntry, macroStation);
        if (conflictingTrains.isEmpty()) {
            exitLineDispatcher.stackTrain(train);
        } else {
            for (SimTrain st : conflictingTrains) {
                SimInterlocking interlocking = currentTargetSignal.getInterlocking();
                simJunctionDispatcher.createInterlockingRule(time, interlocking, train, currentEntry, st, null, ALGORITHM_NAME);
            }
        }
    }

    /**
     * Handles the exit line after a train has reserved its home route. Trains that never got
     * entrance rules have no stored entry, and for them nothing happens. Conflicts found now can
     * no longer become rules, so they are only logged.
     */
    public void trainReservedHomeRoute(double time, SimTrain train) {

        MacroTrainActualPathEntry currentEntry = trainsOnExitQueue.remove(train);
        SimStopSignal currentTargetSignal = trainsOnExitQueueTargetSignal.remove(train);
        if (currentEntry != null && currentTargetSignal != null) {
            MacroLineSegment exitLineSegment = currentEntry.getDispatcherExitLineSegment();
            SimStationDispatcherTrainOrdering nextStationDispatcher = factory.createEntityFor(exitLineSegment.getOtherStation(macroStation),
                    SimStationDispatcherTrainOrdering.class);
            if (nextStationDispatcher.isLineSegmentControllingDispatcher()) {
                if (exitLineSegment.isSingleTrackLineSegment()) {
                    MacroTrainActualPathEntry nextPathEntry = currentEntry.getDispatcherNextEntry();
                    SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment,
                            SimLineSegmentDispatcher.class);
                    Set<SimTrain> conflictingtrains = exitLineDispatcher.canSendTrain(
                            train, nextPathEntry, macroStation);
                    if (conflictingtrains.isEmpty()) {
                        exitLineDispatcher.stackTrain(train);
                    } else {
                        for (SimTrain st : conflictingtrains) {
                            logger.error("I should create rule " + train.getTrainNumber() + " enters "
                                    + macroStation.getCode() + " before train " + st.getTrainNumber()
                                    + " but I have already reserved junction home route");
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards spawn events to the conflict detector so it can track each train's available paths;
     * this does nothing when pass order is not kept.
     */
    public void onTrainSpawn(SimTrain train, MacroTrainActualPathEntry currentEntry,
                             AvailableMicroTrainPaths availablePaths) {
        if (singleTrackJunctionConflictDetector != null) {
            singleTrackJunctionConflictDetector.onTrainSpawn(train, currentEntry, availablePaths);
        }
    }
}
