package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.dispatching.KeepOrderInDoubleTrackJunctionAlgorithmConfiguration;
import com.cyrilia.trilogy.simulator.dispatching.InterlockingSimJunctionDispatcher;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the exit order in a double track junction, skipping inbound tracks
 * that already have an active dispatching rule.
 */
public class KeepOrderInDoubleTrackJunctionConsideringActiveRules
        extends KeepOrderInDoubleTrackJunction {

    /**
     * Algorithm name
     */
    private final String ALGORITHM_NAME =
            "Keep exit order in double track junction " + "considering active dispatching rules";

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
     * Active dispatching rules, keyed by the inbound track they reserve, with
     * the train that must pass first
     */
    private final LinkedHashMap<MacroEdgeTrack, SimTrain> activeIncomingDispatchingRules =
            new LinkedHashMap<>();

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
    public KeepOrderInDoubleTrackJunctionConsideringActiveRules(Micro sim,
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
        // A delay above the threshold, a last entry or a turnback exempts the train from ordering,
        // so it only needs its own home route.
        double delay = getLastKnownDelay(time, currentEntry);
        if (delay > delayThreshold || currentEntry.isLastEntry()
                || currentEntry.isTurnback()) {
            // no ordering rules apply to this train, we add it to the list
            // of trains requiring just its own route
            MacroTrainActualPathEntry pe =
                    simJunctionDispatcher.getAskForEntranceTrains().get(train);
            // Only a train still asking for entrance is recorded; otherwise nothing is put and the
            // method ends with no rule.
            if (pe != null) {
                willReserveHomeRouteTrains.put(train, pe);
            }

            return;
        }
        // verify if other trains are entering the station in an area
        // concurrent with this train
        SimInterlocking interlocking = currentTargetSignal.getInterlocking();

        // get all the trains that will clash with current train in this
        // station
        Map<SimTrain, MacroTrainActualPathEntry> conflictingTrains =
                junctionConflictDetection.lookForConflictingTrainCourse(time,
                        train, currentTargetSignal, currentEntry);
        // Conflicting trains are taken in the order the detector returns them, so when two share
        // an inbound track the first one gets the rule.
        for (Map.Entry<SimTrain, MacroTrainActualPathEntry> conflictingTrain : conflictingTrains
                .entrySet()) {
            // check if there are any active rules with these incoming
            // tracks
            MacroEdgeTrack conflictingTrainInboundTrack =
                    conflictingTrain.getValue().getInboundTrack();
            // A rule is added only when the conflicting train's inbound track is free of a live
            // rule and that train is in no other rule, which keeps each inbound track under at
            // most one rule.
            if (!isAnyRuleActiveOnIncomingTrack(conflictingTrainInboundTrack)
                    && simJunctionDispatcher
                            .getTrainsInvolvedInDispatchingRules(
                                    conflictingTrain.getKey(),
                                    conflictingTrain.getValue())
                            .isEmpty()) {
                addEntranceRule(time, train, currentEntry,
                        conflictingTrain.getKey(),
                        conflictingTrainInboundTrack, interlocking);
            }
        }

        // at the end, we add it to the list of trains requiring just its own
        // route
        MacroTrainActualPathEntry pe =
                simJunctionDispatcher.getAskForEntranceTrains().get(train);
        // Reached with or without new rules, so every ordered train also waits for its own home
        // route.
        if (pe != null) {
            willReserveHomeRouteTrains.put(train, pe);
        }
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
        // Entries from willReserveHomeRouteTrains replace those of the same train from the
        // entrance requests, and new trains are appended after them in insertion order.
        notAlreadyEnteredTrains.putAll(willReserveHomeRouteTrains);
        return Collections.unmodifiableMap(notAlreadyEnteredTrains);
    }

    /**
     * Remove current train entrance rules, if any. We don't need them anymore. The
     * train itself reserves its own route, and doesn't interlock with any other
     * train for that.
     * 
     * @param train
     *            train that reserved its home route
     */
    @Override
    public final void trainReservedHomeRoute(SimTrain train) {
        // The lookup must happen before super runs, since the parent may drop the train from
        // willReserveHomeRouteTrains.
        MacroTrainActualPathEntry pe = willReserveHomeRouteTrains.get(train);
        if (pe != null) {
            // Frees the rule keyed by this train's own inbound track, which is the key
            // addEntranceRule stored.
            activeIncomingDispatchingRules.remove(pe.getInboundTrack());
        }
        super.trainReservedHomeRoute(train);
    }

    /**
     * Checks if the selected incoming track already have any rule active on any
     * dispatching rule.
     * 
     * @param inboundTrack
     *            track to verify if is under a rule
     * @return {@code true} if any rule is active, {@code false} otherwise.
     */
    public boolean isAnyRuleActiveOnIncomingTrack(MacroEdgeTrack inboundTrack) {
        Preconditions.checkNotNull(inboundTrack);
        SimTrain blockedTrain = activeIncomingDispatchingRules.get(inboundTrack);
        // A rule stops counting once its stored train has entered the junction, even if the map
        // entry is still present.
        return blockedTrain != null
                && !simJunctionDispatcher.trainEnteredJunction(blockedTrain);

    }

    /**
     * Add a new dispatching rule to full-fill a criterium of entrance order
     * 
     * @param time
     *            current simulation time
     * @param train
     *            target train
     * @param trainEntry
     *            current macro train entry
     * @param conflictingTrain
     *            train that must cross with the target train
     * @param conflictingInboundTrack
     *            incoming track in which the conflicting train is entering in the
     *            station
     * @param interlocking
     *            target interlocking where to add the dispatching rule
     */
    public void addEntranceRule(double time, SimTrain train,
            MacroTrainActualPathEntry trainEntry,
            SimTrain conflictingTrain,
            MacroEdgeTrack conflictingInboundTrack,
            SimInterlocking interlocking) {

        Preconditions.checkNotNull(train);
        Preconditions.checkNotNull(trainEntry);
        Preconditions.checkNotNull(conflictingTrain);
        // check usage
        Preconditions.checkArgument(
                !isAnyRuleActiveOnIncomingTrack(conflictingInboundTrack));
        // Both trains arriving on the same inbound track cannot be ordered by this rule, so the
        // call is rejected.
        Preconditions
                .checkArgument(trainEntry.getInboundTrack() != conflictingInboundTrack);
        // add a rule for entrance order
        simJunctionDispatcher.createInterlockingRule(time, interlocking, train,
                trainEntry,
                conflictingTrain,
                null,
                ALGORITHM_NAME);

        // an enabled rule reserves the inbound track
        activeIncomingDispatchingRules.put(trainEntry.getInboundTrack(),
                conflictingTrain);
    }
}
