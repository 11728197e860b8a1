/*
 * Extends single-track junction deadlock prevention for one station area with extra departure and
 * rule checks. canLetTrainDepart runs staged checks and returns the trains found to conflict with
 * the departure. It first checks whether the train's final station track is occupied, then whether
 * an already recorded train shares its inbound track but branches elsewhere. Next it checks the
 * entrance and exit single-track lines for trains heading toward this station, and finally defers
 * to the next station's own departure check. Trains caught by the first checks are recorded in
 * outgoingFreeLines and outgoingFreeLinesEntries until trainReservedHomeRoute removes them.
 * createLineRule may first add an ENTER-after-ENTER rule against a train occupying the final
 * station track, deferring the exit line rule to that rule's callback.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.google.common.collect.ImmutableSet;
import com.cyrilia.trilogy.macro.model.MacroLineSegment;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.dispatching.SingleTrackJunctionDeadlockPreventionAlgorithmConfiguration;
import com.cyrilia.trilogy.simulator.dispatching.InterlockingSimJunctionDispatcher;
import com.cyrilia.trilogy.simulator.dispatching.SimLineSegmentDispatcher;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcherTrainOrdering;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRule;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournal;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.util.Collections.emptySet;

/*
 * Deadlock prevention algorithm specific feature for Royal Oak junction (station area)
 */
public class RoyalOakJunctionDeadlockPrevention extends SingleTrackJunctionDeadlockPrevention {

    /**
     * Name attached to every interlocking rule this class creates.
     */
    private final String ALGORITHM_NAME = "Royal Oak Junction deadlock prevention";
    /**
     * Per recorded train, the exit line segment it was heading for; a segment among the values
     * makes later trains entering from it return an empty set in step 1.
     */
    private final LinkedHashMap<SimTrain, MacroLineSegment> outgoingFreeLines = new LinkedHashMap<>();
    private final LinkedHashMap<SimTrain, MacroTrainPathEntry> outgoingFreeLinesEntries = new LinkedHashMap<>();
    /**
     * Outbound track codes for which createLineRule skips the occupied-final-track check.
     */
    private final Set<String> excludedLines = ImmutableSet.of("Up/Down/5 GW103", "Down/RL GW103");
    private final MacroStation macroStation;
    private final SimEntityFactory factory;
    private final InterlockingSimJunctionDispatcher simJunctionDispatcher;
    private final Logger logger = LoggerFactory.getLogger(RoyalOakJunctionDeadlockPrevention.class);

    public RoyalOakJunctionDeadlockPrevention(Micro micro,
                                              MacroStation macroStation,
                                              SingleTrackJunctionDeadlockPreventionAlgorithmConfiguration configuration,
                                              SimEntityFactory factory,
                                              InterlockingSimJunctionDispatcher simJunctionDispatcher) {
        super(micro, macroStation, configuration, factory, simJunctionDispatcher);
        this.macroStation = macroStation;
        this.factory = factory;
        this.simJunctionDispatcher = simJunctionDispatcher;
    }

    @Override
    public Collection<SimTrain> canLetTrainDepart(double time, SimTrain train, MacroTrainActualPathEntry currentEntry, MacroStation fromStation) {

        // 0 Does train fits conditions?
        if (currentEntry.getDispatcherPreviousEntry() != null)
            return emptySet();
        MacroLineSegment entranceLineSegment = currentEntry.getDispatcherEntranceLineSegment();
        if (entranceLineSegment != null)
            if (!entranceLineSegment.isSingleTrackLineSegment())
                return emptySet();
        MacroLineSegment exitLineSegment = currentEntry.getDispatcherExitLineSegment();
        // Created up front because both branches of step 3 use it.
        SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment, SimLineSegmentDispatcher.class);


        // 1 Is entrance track stuck-free?
        {
            MacroTrainActualPathEntry nextPathEntry = currentEntry.getDispatcherNextEntry();

            // When the next entry is the train's last, an occupied target track there, reported as
            // a non-null blocking train, records this train and ends the check.
            if (nextPathEntry.isLastEntry()) {
                SimStationDispatcherTrainOrdering nextStationDispatcher = factory.createEntityFor(nextPathEntry.getStation(), SimStationDispatcherTrainOrdering.class);
                SimTrain blockingTrain = nextStationDispatcher.isStationTrackFree(nextPathEntry.getStationTrack());
                if (blockingTrain != null) {
                    outgoingFreeLines.put(train, exitLineSegment);
                    outgoingFreeLinesEntries.put(train, currentEntry);
                    // Find the blocking train's entry at this station
                    MacroTrainActualPathEntry blockingTrainEntry = blockingTrain.lookup(SimTrainJournal.class).getCurrentEntry();
                    while(blockingTrainEntry != null && blockingTrainEntry.getStation() != macroStation) {
                        blockingTrainEntry = blockingTrainEntry.getNextEntry();
                    }
                    // The blocking train is returned only when it will leave this station onto the
                    // segment the current train arrived on. In that case the two trains would meet
                    // head-on, and the blocking train must go first.
                    if (blockingTrainEntry != null)
                        if (entranceLineSegment != null && entranceLineSegment.equals(blockingTrainEntry.getDispatcherExitLineSegment()))
                            return Collections.singleton(blockingTrain);
                    return emptySet();
                }
            }
            else {
                if (outgoingFreeLines.containsValue(entranceLineSegment))
                    return emptySet();
            }
        }

        // 2 Is possible entrance stuck free by early-branching trains?
        {
            // A recorded train with the same inbound track but a different outbound track also
            // causes this train to be recorded.
            for (MacroTrainPathEntry blockingTrainEntry : outgoingFreeLinesEntries.values()) {
                if (blockingTrainEntry.getInboundTrack() == currentEntry.getInboundTrack())
                    if (blockingTrainEntry.getOutboundTrack() != currentEntry.getOutboundTrack()) {
                        outgoingFreeLines.put(train, exitLineSegment);
                        outgoingFreeLinesEntries.put(train, currentEntry);
                        return emptySet();
                    }
            }
        }

        // 3 Can exit train into line-segment?
        MacroTrainActualPathEntry nextPathEntry = currentEntry.getDispatcherNextEntry();
        Set<SimTrain> candidateIncomingLineTrains;
        // Step 3 is skipped only when the exit segment is already recorded and the next entry is
        // the last one.
        if (!outgoingFreeLines.containsValue(exitLineSegment) || !nextPathEntry.isLastEntry()) {
            // 3.1 Is another train - previously overtaken - on the opposite line?

            SimLineSegmentDispatcher entranceLineDispatcher = factory.createEntityFor(entranceLineSegment, SimLineSegmentDispatcher.class);
            List<SimLineSegmentDispatcher.LineTrain> llt = entranceLineDispatcher.getIncomingLineTrains(macroStation);
            // When another train is first among those coming toward this station on the entrance
            // segment, this train is recorded and canSendTrain is not asked.
            if (!llt.isEmpty() && (llt.get(0).getTrain()) != train) {
                outgoingFreeLines.put(train, exitLineSegment);
                outgoingFreeLinesEntries.put(train, currentEntry);
                candidateIncomingLineTrains = emptySet();
            }
            else
                candidateIncomingLineTrains = exitLineDispatcher.canSendTrain(train, nextPathEntry, macroStation);
        }
        else candidateIncomingLineTrains = emptySet();
        if (!candidateIncomingLineTrains.isEmpty()) {
            Set<SimTrain> incomingLineTrains = new HashSet<>();
            List<SimLineSegmentDispatcher.LineTrain> lineTrains;
            lineTrains = exitLineDispatcher.getIncomingLineTrains(macroStation);
            // Keeps only trains coming toward this station on the exit segment that will leave
            // onto this train's entrance segment, which are the ones on a head-on course.
            for (SimLineSegmentDispatcher.LineTrain lineTrain : lineTrains)
                if (candidateIncomingLineTrains.contains(lineTrain.getTrain())) {
                    MacroLineSegment conflictingLineSegment = lineTrain.getPathEntry().getDispatcherExitLineSegment();
                    if (conflictingLineSegment != null && conflictingLineSegment.equals(entranceLineSegment))
                        incomingLineTrains.add(lineTrain.getTrain());
                }
            return incomingLineTrains;
        }

        // 4 Can exit train into station?

        MacroStation nextStation = nextPathEntry.getStation();
        SimStationDispatcherTrainOrdering nextStationDispatcher = factory.createEntityFor(nextStation, SimStationDispatcherTrainOrdering.class);
        // Any trains the next station's dispatcher reports are returned unchanged.
        Collection<SimTrain> nextStationTrain = nextStationDispatcher.canLetTrainDepart(time, train, nextPathEntry, macroStation);
        if (!nextStationTrain.isEmpty())
            return nextStationTrain;

        return emptySet();

    }

    @Override
    void createLineRule(double time, SimTrain train, SimStopSignal currentTargetSignal, MacroTrainActualPathEntry currentEntry,
                        Set<SimTrain> blockingTrainsByManualDispRuleAtHomeSignal) {
        MacroLineSegment exitLineSegment = currentEntry.getDispatcherExitLineSegment();
        SimStationDispatcherTrainOrdering nextStationDispatcher = factory.createEntityFor(exitLineSegment.getOtherStation(macroStation), SimStationDispatcherTrainOrdering.class);
        // Nothing is created when the next station's dispatcher does not control the line segment.
        if (!nextStationDispatcher.isLineSegmentControllingDispatcher())
            return;
        MacroTrainActualPathEntry nextPathEntry = currentEntry.getDispatcherNextEntry();

        // 1 Is the following station track occupied?

        boolean paddingtonRuleCreated = false;
        if (nextPathEntry.isLastEntry() && !excludedLines.contains(currentEntry.getOutboundTrack().getCode())) {
            SimTrain blockingTrain = nextStationDispatcher.isStationTrackFree(nextPathEntry.getStationTrack());
            if (blockingTrain != null) {
                // Only a blocking train currently asking the junction dispatcher for entrance is
                // considered.
                MacroTrainActualPathEntry blockingTrainPathEntry = simJunctionDispatcher.getAskForEntranceTrains().get(blockingTrain);

                if (blockingTrainPathEntry != null) {
                    MacroTrainActualPathEntry blockingTrainPreviousPathEntry = blockingTrainPathEntry.getDispatcherPreviousEntry();
                    // The rule is added when the blocking train's previous entry is at the next
                    // station and left by the track this train will enter on. That entry must also
                    // not belong to the next entry's connection.
                    if (blockingTrainPreviousPathEntry.getStation() == nextPathEntry.getStation())
                        if (blockingTrainPreviousPathEntry.getOutboundTrack() == nextPathEntry.getInboundTrack())
                            if (nextPathEntry.getConnection() == null || !nextPathEntry.getConnection().containsPathEntry(blockingTrainPreviousPathEntry)) {
                                SimInterlocking interlocking = currentTargetSignal.getInterlocking();
                                InterlockingRule rule = InterlockingRuleBuilder.rule(train, InterlockingRuleBuilder.Event.ENTER, InterlockingRuleBuilder.Timing.AFTER, blockingTrain, InterlockingRuleBuilder.Event.ENTER).withDispatcherAlgorithm(ALGORITHM_NAME);
                                interlocking.addInterlockingRule(time, rule);
                                paddingtonRuleCreated = true;
                                // The exit line rule is created later by the callback, using the
                                // callback's actual time.
                                rule.withCallback(s -> s.registerCallback(data -> createExitLineRule(data.getActualTime(), train, currentEntry, currentTargetSignal, exitLineSegment, nextPathEntry)));
                            }
                }
            }
        }
        if (!paddingtonRuleCreated)
            createExitLineRule(time, train, currentEntry, currentTargetSignal, exitLineSegment, nextPathEntry);
    }

    @Override
    public void trainReservedHomeRoute(double time, SimTrain train) {
        // The parent's handling runs first, then this train's recorded exit segment and entry are
        // dropped.
        super.trainReservedHomeRoute(time, train);
        outgoingFreeLines.remove(train);
        outgoingFreeLinesEntries.remove(train);
    }

}
