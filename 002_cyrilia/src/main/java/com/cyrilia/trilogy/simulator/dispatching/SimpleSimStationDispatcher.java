/*
 * Turns a station's macro dispatching rules into interlocking rules as simulated trains enter,
 * become ready to leave and leave the station. Each entry point calls processDispatchingRules,
 * which scans the rules in effect on the train's current path entry. For every rule whose last
 * event matches this train and this enter-or-exit event, it adds an interlocking rule making this
 * train wait for the other train's event, unless that event is already recorded. Recorded events
 * are kept in two sets of (train, path entry index) pairs shared by all calls, so the order in
 * which trains reach the station decides which rules get created.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.simulation.MacroActualTrainsDispatchingRule;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.interlocking.IncrementalReservationEvaluator;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRule;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder.Event;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;

public class SimpleSimStationDispatcher implements SimStationDispatcher, SimStation.SimStationEventListener {

    private final MacroStation macroStation;

    private final SimEntityFactory factory;

    /**
     * Train and entry-index pairs whose enter event has been processed here; a rule whose first
     * event is this pair's entry counts as already met. The set drops duplicates by SimTrainEntry
     * equality.
     */
    private final LinkedHashSet<SimTrainEntry> enteredTrains;

    /**
     * Pairs whose exit has been recorded, filled both by exit rule passes and unconditionally by
     * trainLeavingStation.
     */
    private final LinkedHashSet<SimTrainEntry> exitedTrains;

    public SimpleSimStationDispatcher(MacroStation macroStation, SimEntityFactory factory) {
        this.macroStation = macroStation;
        this.factory = factory;
        enteredTrains = new LinkedHashSet<>();
        exitedTrains = new LinkedHashSet<>();

        // Registration happens once, at construction, on the station entity the factory returns
        // for this macro station.
        SimStation simStation = factory.createEntityFor(macroStation, SimStation.class);
        simStation.addStationEventListener(this);

    }

    @Override
    public Iterable<? extends MacroTrainPathEntry> trainEnteringStation(double time, SimTrain train, SimStopSignal currentTargetSignal, MacroTrainActualPathEntry currentEntry) {
        // The entrance pass runs first; for a non-stopping entry the exit pass runs at the same
        // moment, so rules tied to its exit are created and its exit recorded now.
        processDispatchingRules(time, train, currentTargetSignal, currentEntry, true);
        if (!currentEntry.isStop()) {
            processDispatchingRules(time, train, currentTargetSignal, currentEntry, false);
        }
        return Collections.singleton(currentEntry);
    }

    @Override
    public void trainReadyToLeave(double time, SimTrain train, SimStopSignal exitSignal, SimRoute lastReservedRoute, MacroTrainActualPathEntry currentEntry) {
        // Exit rules are processed before any route is requested, so interlocking rules created
        // here are already registered when reserveRoute runs.
        processDispatchingRules(time, train, exitSignal, currentEntry, false);
        // A route is requested only while the exit signal still shows a stop aspect, with an
        // evaluator counting the signal's lookahead routes.
        if (exitSignal.getAspect().isStopAspect()) {
            exitSignal.getInterlocking().reserveRoute(time, train, exitSignal, lastReservedRoute, IncrementalReservationEvaluator.count(exitSignal.getLookaheadRoutes()));
        }
    }

    @Override
    public Iterable<? extends MacroTrainPathEntry> trainLeavingStation(double time, SimTrain train, SimStopSignal currentTargetSignal, MacroTrainActualPathEntry currentEntry) {
        // Only an intermediate stop whose target signal is not being held closed for this train
        // gets an exit rule pass here; otherwise only the exit is recorded below.
        if (!currentTargetSignal.keepClosed(train) && currentEntry.isIntermediateStop()) {
            processDispatchingRules(time, train, currentTargetSignal, currentEntry, false);
        }

        // The exit is recorded even when no rule pass ran; a pair already added by an earlier pass
        // is dropped by the set.
        SimTrainEntry simTrainEntry = new SimTrainEntry(train, currentEntry.getIndex());
        exitedTrains.add(simTrainEntry);

        return Collections.singleton(currentEntry);
    }

    @Override
    public String toString() {
        return "SimpleSimStationDispatcher at " + macroStation;
    }

    @Override
    public void onStationEvent(double time, SimTrain train, SimStation.EventType eventType) {

    }

    /**
     * entrance selects which event of this train is processed: true for entering, false for
     * leaving. A rule applies only when its last entry belongs to this train's macro train with
     * the same event; the other train sits at the rule's first entry. Example: first = train A
     * exit, last = train B enter; when B enters and A's pair is not in exitedTrains, a rule "B
     * ENTER AFTER A EXIT" is added.
     */
    private void processDispatchingRules(double time, SimTrain train, SimStopSignal currentTargetSignal, MacroTrainActualPathEntry currentEntry, boolean entrance) {

        SimTrainEntry simTrainEntry = new SimTrainEntry(train, currentEntry.getIndex());

        for (MacroActualTrainsDispatchingRule rule : currentEntry.getDispatchingRulesInEffect()) {
            if (rule.getLastDispatchingRuleEntry().getMacroTrain() == train.getMacroTrain() && rule.getLastDispatchingRuleEntry().isEnter() == entrance) {

                // Pairs the other train with the first entry's index, so a train visiting the
                // station more than once is matched per visit.
                SimTrain otherTrain = factory.createEntityFor(rule.getFirstPathEntry().getMacroTrain(), SimTrain.class);
                SimTrainEntry otherSimTrainEntry = new SimTrainEntry(otherTrain, rule.getFirstPathEntry().getIndex());
                boolean ok = false;
                // If the other train's event is already recorded, the rule is met and no
                // interlocking rule is created.
                if (rule.getFirstDispatchingRuleEntry().isEnter()) {
                    ok = !enteredTrains.contains(otherSimTrainEntry);
                } else {
                    ok = !exitedTrains.contains(otherSimTrainEntry);
                }

                if (ok) {

                    SimInterlocking interlocking = currentTargetSignal.getInterlocking();
                    Event event1 = rule.getFirstDispatchingRuleEntry().isEnter() ? Event.ENTER : Event.EXIT;
                    Event event2 = entrance ? Event.ENTER : Event.EXIT;

                    createInterlockingRule(time, interlocking, train,
                            event2, InterlockingRuleBuilder.Timing.AFTER, otherTrain, event1, rule);
                }
            }
        }

        // Recording happens after the loop, so rules are checked against the state from before
        // this call.
        if (entrance) {
            enteredTrains.add(simTrainEntry);
        } else {
            exitedTrains.add(simTrainEntry);
        }
    }

    /**
     * Builds a rule stating that train1's event1 happens with the given timing relative to
     * train2's event2. It attaches the macro rule and registers the result with the interlocking
     * at the given time.
     */
    public void createInterlockingRule(double time, SimInterlocking interlocking, SimTrain train1, Event event1, InterlockingRuleBuilder.Timing timing, SimTrain train2, Event event2, MacroActualTrainsDispatchingRule rule) {

        InterlockingRule ir = InterlockingRuleBuilder.rule(train1, event1, timing, train2, event2)
                .withDispatchingRule(rule);

        interlocking.addInterlockingRule(time, ir);
    }

    /**
     * Value key pairing a train with a path entry index. equals and hashCode use both fields, so
     * the sets tell separate visits apart.
     */
    class SimTrainEntry {

        private final SimTrain simTrain;

        private final int index;

        private SimTrainEntry(SimTrain simTrain, int index) {
            this.simTrain = simTrain;
            this.index = index;
        }

        public SimTrain getSimTrain() {
            return simTrain;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public String toString() {
            return simTrain + " " + index;
        }

        @Override
        public int hashCode() {
            // For example, a null train with index 3 hashes to 97 * (97 * 7 + 0) + 3 = 65866.
            int hash = 7;
            hash = 97 * hash + Objects.hashCode(this.simTrain);
            hash = 97 * hash + this.index;
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final SimTrainEntry other = (SimTrainEntry) obj;
            if (this.index != other.index) {
                return false;
            }
            if (!Objects.equals(this.simTrain, other.simTrain)) {
                return false;
            }
            return true;
        }

    }

}
