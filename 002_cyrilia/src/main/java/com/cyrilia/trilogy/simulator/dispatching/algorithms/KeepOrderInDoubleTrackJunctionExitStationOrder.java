package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.dispatching.KeepOrderInDoubleTrackJunctionAlgorithmConfiguration;
import com.cyrilia.trilogy.simulator.dispatching.InterlockingSimJunctionDispatcher;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcherTrainOrdering;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Orders trains at a double track junction using the exit order of trains that left the previous
 * station on the same track.
 */
public class KeepOrderInDoubleTrackJunctionExitStationOrder
        extends KeepOrderInDoubleTrackJunction {

    /**
     * algorithm name
     */
    private final String ALGORITHM_NAME =
            "Keep exit order in double track junction " + "considering previous station "
                    + "exit order";
    /**
     * macro station associated to this dispatching algorithm
     * TODO perhaps we can remove it
     */
    private final MacroStation macroStation;

    /**
     * Entity factory
     */
    private final SimEntityFactory factory;

    /**
     * Constructor
     * 
     * @param sim
     *            Micro singleton
     * @param configuration
     *            algorithm configuration parameters
     * @param factory
     *            factory
     * @param simJunctionDispatcher
     *            simulator component
     */
    public KeepOrderInDoubleTrackJunctionExitStationOrder(Micro sim,
            KeepOrderInDoubleTrackJunctionAlgorithmConfiguration configuration,
            SimEntityFactory factory, InterlockingSimJunctionDispatcher simJunctionDispatcher) {
        super(simJunctionDispatcher, sim, configuration);
        this.macroStation = simJunctionDispatcher.getMacroStation();
        this.factory = factory;
    }

    /**
     * 
     * @param time
     *            current simulation time
     * @param train
     *            current train
     * @param currentTargetSignal
     *            current train target signal
     * @param currentEntry
     *            current macro train entry
     */
    @Override
    public final void createDispatingRulesForTrainOrdering(double time,
            SimTrain train, SimStopSignal currentTargetSignal,
            MacroTrainActualPathEntry currentEntry) {
        // Same exemptions as the rule-based variant: late, last or turnback trains only reserve
        // their own home route.
        double delay = getLastKnownDelay(time, currentEntry);
        if (delay > delayThreshold || currentEntry.isLastEntry()
                || currentEntry.isTurnback()) {
            // no ordering rules apply to this train, we add it to the list
            // of trains requiring just its own route
            MacroTrainActualPathEntry pe =
                    simJunctionDispatcher.getAskForEntranceTrains().get(train);
            if (pe != null) {
                willReserveHomeRouteTrains.put(train, pe);
            }

            return;
        }
        // verify if other train are entering the station in a area
        // concurrent to this train
        SimInterlocking interlocking = currentTargetSignal.getInterlocking();
        // get all the trains that will clash with current train in this
        // station
        Map<SimTrain, MacroTrainActualPathEntry> conflictingTrains =
                junctionConflictDetection.lookForConflictingTrainCourse(time,
                        train, currentTargetSignal, currentEntry);

        // A rule is created only if the conflicting train is in no rule yet and no new rule
        // already blocks the current train behind it, so no opposite rule is added on top.
        for (Map.Entry<SimTrain, MacroTrainActualPathEntry> conflictingTrain : conflictingTrains
                .entrySet()) {
            // if this new conflicting train has no dispatching rules and
            // there are no other rules that clash with this
            if (simJunctionDispatcher.getTrainsInvolvedInDispatchingRules(
                    conflictingTrain.getKey(), conflictingTrain.getValue())
                    .isEmpty() && !simJunctionDispatcher.isTrainBlockedByNewRule(
                            train, conflictingTrain.getKey())) {
                // add rules considering exit order from the previous station

                simJunctionDispatcher.createInterlockingRule(time, interlocking,
                        train, currentEntry, conflictingTrain.getKey(), null,
                        ALGORITHM_NAME);
            }
        }

        // we add it to the list of trains requiring just its own route
        MacroTrainActualPathEntry pe =
                simJunctionDispatcher.getAskForEntranceTrains().get(train);
        // Added whether or not any rule was made, and only if the train is still asking for
        // entrance.
        if (pe != null) {
            willReserveHomeRouteTrains.put(train, pe);
        }
    }

    /**
     * Check whether the train is the next to enter. For every other train
     * coming from the same previous outbound track, the train must have exited
     * first, just like the ordering that was at the previous station.
     * 
     * @param train
     *            target train (with all its related information)
     * @param currentEntry
     *            current macro train entry
     * @param notAlreadyEnteredTrains
     *            list of all trains stuck at the entrance
     * @return {@code true} if it is the next train to enter the station,
     *         {@code false} otherwise
     */
    boolean verifyConflictingTrainIsTheNextToEnter(SimTrain train,
            MacroTrainActualPathEntry currentEntry,
            Map<SimTrain, MacroTrainActualPathEntry> notAlreadyEnteredTrains) {
        Preconditions.checkNotNull(train);
        Preconditions.checkNotNull(currentEntry);

        // With no other train sharing the previous outbound track the result stays true, so an
        // empty map also gives true.
        boolean ret = true;
        for (Map.Entry<SimTrain, MacroTrainActualPathEntry> candidateCrossingTrain : notAlreadyEnteredTrains
                .entrySet()) {
            // exclude current train
            if (candidateCrossingTrain.getKey() != train) {
                // get actual path entry
                MacroTrainActualPathEntry candidateActualPathEntry =
                        candidateCrossingTrain.getValue();

                // Both trains should come from the same track to use the
                // already known exit ordering.
                if (checkPreviousEntryTrack(candidateActualPathEntry,
                        currentEntry)) {
                    // If it is the next train should have most priority
                    // against the other train candidates
                    ret &= simJunctionDispatcher.whichTrainExitedFirst(train,
                            candidateCrossingTrain.getKey()) == SimStationDispatcherTrainOrdering.ExitOrderResponse.FIRST;
                }
            }
        }
        return ret;
    }

    /**
     * Check whether the previous entries of both entries leave on the same
     * outbound track.
     * 
     * @param entry1
     *            target train entry
     * @param entry2
     *            current entry
     * @return {@code true} if the outbound tracks are the same or either
     *         previous entry is missing, {@code false} otherwise
     */
    boolean checkPreviousEntryTrack(MacroTrainActualPathEntry entry1,
            MacroTrainActualPathEntry entry2) {
        // A missing previous entry counts as a match, so such trains are always compared by exit
        // order.
        if (entry1.getPreviousEntry() == null
                || entry2.getPreviousEntry() == null) {
            // without a previous entry there is nothing to compare
            return true;
        }
        // Reference comparison: the two entries must point at the same track object.
        return entry1.getPreviousEntry()
                .getOutboundTrack() == entry2.getPreviousEntry()
                        .getOutboundTrack();
    }

    /**
     * Collect the trains asking for entrance together with the trains that
     * will reserve their own home route.
     * 
     * @return unmodifiable map of these trains with their entries
     */
    final Map<SimTrain, MacroTrainActualPathEntry> getTrainsToPass() {
        // all trains to keep in order are the ones asking for entering or
        // involved in limbo dispatching rules
        Map<SimTrain, MacroTrainActualPathEntry> notAlreadyEnteredTrains =
                new LinkedHashMap<SimTrain, MacroTrainActualPathEntry>();
        notAlreadyEnteredTrains
                .putAll(simJunctionDispatcher.getAskForEntranceTrains());
        // willReserveHomeRouteTrains wins for a train in both maps.
        notAlreadyEnteredTrains.putAll(willReserveHomeRouteTrains);
        return Collections.unmodifiableMap(notAlreadyEnteredTrains);
    }
}
