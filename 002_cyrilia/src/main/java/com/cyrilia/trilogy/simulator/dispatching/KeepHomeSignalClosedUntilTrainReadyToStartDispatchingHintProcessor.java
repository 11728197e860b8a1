/*
 * Applies the hint by walking the train's actual path from the current entry toward the target
 * signal's station. For each qualifying stop it adds a rule to that signal's interlocking that
 * ties the train to the TRAIN_READY_TO_START event of the stop's station. The walk ends at the
 * target station or at a segment boundary.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.dispatching.KeepHomeSignalClosedUntilTrainReadyToStartDispatchingHint;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import org.openide.util.Lookup;

public class KeepHomeSignalClosedUntilTrainReadyToStartDispatchingHintProcessor
        extends SelectableDispatchingHintProcessor.AbstractSelectableDispatchingHintProcessor<KeepHomeSignalClosedUntilTrainReadyToStartDispatchingHint> {

    public KeepHomeSignalClosedUntilTrainReadyToStartDispatchingHintProcessor() {
        super(KeepHomeSignalClosedUntilTrainReadyToStartDispatchingHint.class);
    }

    @Override
    public void processDispatchingHint(double time, SimTrain train,
            KeepHomeSignalClosedUntilTrainReadyToStartDispatchingHint dispatchingHint,
            MacroTrainActualPathEntry currentEntry, SimStopSignal targetSignal, MacroTrainActualPathEntry targetEntry,
            Lookup context) {

        SimEntityFactory entityFactory = context.lookup(SimEntityFactory.class);

        MacroStation targetStation = targetSignal.getStation();

        MacroTrainActualPathEntry pathEntry = currentEntry;
        // An entry that is already at the target station adds no rule.
        while (!pathEntry.matchesStation(targetStation)) {
            // A stop qualifies only while not departed, only if it is the origin or its stop time
            // reaches the hint minimum, and only if the current trainset is within the maximum
            // length; e.g. with a minimum of 60 and a stop time of 45 at a non-origin stop, no
            // rule is added.
            if (pathEntry.isStop()
                    && !pathEntry.isDeparted()
                    && (pathEntry.isOrigin() || pathEntry.getStopTime() >= dispatchingHint.getMinimumStopTime())
                    && train.getCurrentTrainset().getLength() <= dispatchingHint.getMaximumTrainsetLength()) {

                targetSignal.getInterlocking().addInterlockingRule(time, InterlockingRuleBuilder.rule(
                        train, InterlockingRuleBuilder.Event.ENTER, train,
                        entityFactory.createEntityFor(pathEntry.getStation(), SimStation.class),
                        SimStation.EventType.TRAIN_READY_TO_START
                ));

            }

            pathEntry = pathEntry.getNextEntry();

            // The boundary entry itself is never checked, because the loop exits before reaching
            // it.
            if (pathEntry.isSegmentBoundary()) {
                break;
            }
        }
    }

}
