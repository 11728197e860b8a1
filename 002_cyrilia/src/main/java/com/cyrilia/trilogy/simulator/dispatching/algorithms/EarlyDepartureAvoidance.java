/*
 * Holds back trains running ahead of schedule by adding an interlocking rule at the signal the
 * train is approaching. The train's earliness is read from the latest earlier path entry with an
 * actual departure time. If that entry is not a stop and the train ran earlier than the configured
 * advance, a rule is added. It is tied to the train's entry into or exit from the interlocking,
 * per configuration, at the scheduled departure or arrival time minus the signal opening time.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.micro.model.dispatching.EarlyDepartureAvoidanceConfiguration;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRule;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class EarlyDepartureAvoidance {

    private final String ALGORITHM_NAME = "Early departure avoidance";

    private final MacroStation macroStation;

    private final SimEntityFactory factory;

    private final int delayThreshold;

    private final int signalOpenTime;

    private final InterlockingRuleBuilder.Event blockEvent;

    public EarlyDepartureAvoidance(MacroStation macroStation, EarlyDepartureAvoidanceConfiguration configuration, SimEntityFactory factory) {
        this.macroStation = macroStation;
        this.factory = factory;
        // Negated so earliness compares as negative delay. Example: an advance threshold of 60
        // gives -60, and a train that left 90 seconds early has delay -90, which is below -60.
        this.delayThreshold = -configuration.getAdvanceThreshold();
        this.signalOpenTime = configuration.getSignalOpenTime();
        // Blocking at home keys the rule to ENTER and to the arrival time; otherwise EXIT and the
        // departure time.
        this.blockEvent = configuration.isBlockAtHome() ? InterlockingRuleBuilder.Event.ENTER : InterlockingRuleBuilder.Event.EXIT;
    }

    public void createEarlyDepartureInterlockingRules(double time, SimTrain train, SimStopSignal currentTargetSignal,
                                                      MacroTrainActualPathEntry currentEntry) {
        MacroTrainActualPathEntry refEntry;
        // Empty-body loop stepping back to the nearest previous entry that has an actual departure
        // time; refEntry is null if none has one.
        for (refEntry = currentEntry.getPreviousEntry();
             refEntry != null && refEntry.getActualDepartureTime() == null;
             refEntry = refEntry.getPreviousEntry()) {
        }
        if (refEntry != null) {
            // A stop as reference means the train has already been held there, so no rule is
            // added.
            if (refEntry.isStop()) {
                return;
            }
            // Seconds late at that point; negative means early.
            int delayAtPreviousTimingPoint = refEntry.getActualDepartureTime().intValue()
                    - refEntry.getDepartureTime().intValue();
            // check if the train is less-than-on-time
            if (delayAtPreviousTimingPoint < delayThreshold && !currentEntry.isLastEntry()) {
                SimInterlocking interlocking = currentTargetSignal.getInterlocking();
                if (blockEvent == InterlockingRuleBuilder.Event.EXIT) {
                    // Example: scheduled departure 3600 with a signal opening time of 30 gives a
                    // rule time of 3570.
                    InterlockingRule rule = InterlockingRuleBuilder.rule(train, blockEvent,
                            currentEntry.getDepartureTime().intValue() - signalOpenTime).withDispatcherAlgorithm(ALGORITHM_NAME);
                    interlocking.addInterlockingRule(time, rule);
                } else {
                    InterlockingRule rule = InterlockingRuleBuilder.rule(train, blockEvent,
                            currentEntry.getArrivalTime().intValue() - signalOpenTime).withDispatcherAlgorithm(ALGORITHM_NAME);
                    interlocking.addInterlockingRule(time, rule);
                }
            }
        }
    }

}
