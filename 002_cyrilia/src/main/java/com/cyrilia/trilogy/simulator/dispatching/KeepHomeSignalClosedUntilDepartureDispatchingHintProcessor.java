/*
 * Walks a train's actual path from the current entry toward the station of the target stop signal.
 * For each stop that qualifies, it adds a rule to that signal's interlocking, built from the
 * train's ENTER event and the DEPART event of that stop's SimStation. A stop qualifies when it has
 * not been departed from, is the origin or lasts at least the hint's minimum stop time, and the
 * current trainset is no longer than the hint's maximum length.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.dispatching.KeepHomeSignalClosedUntilDepartureDispatchingHint;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import org.openide.util.Lookup;

public class KeepHomeSignalClosedUntilDepartureDispatchingHintProcessor
        extends SelectableDispatchingHintProcessor.AbstractSelectableDispatchingHintProcessor<KeepHomeSignalClosedUntilDepartureDispatchingHint>
{
    public KeepHomeSignalClosedUntilDepartureDispatchingHintProcessor() {
        super(KeepHomeSignalClosedUntilDepartureDispatchingHint.class);
    }

    @Override
    public void processDispatchingHint(double time, SimTrain train,
            KeepHomeSignalClosedUntilDepartureDispatchingHint dispatchingHint, MacroTrainActualPathEntry currentEntry,
            SimStopSignal targetSignal, MacroTrainActualPathEntry targetEntry, Lookup context) {
        SimEntityFactory entityFactory = context.lookup(SimEntityFactory.class);
        MacroStation targetStation = targetSignal.getStation();
        MacroTrainActualPathEntry pathEntry = currentEntry;

        // If currentEntry already matches the target station, no rule is added. The boundary test
        // comes after the step, so currentEntry is checked even when it is a boundary, and a
        // boundary reached later ends the walk unchecked.
        while (!pathEntry.matchesStation(targetStation)) {
            // The stop time is compared as an int, so any fractional part is ignored; origin stops
            // skip the minimum-time test.
            if (pathEntry.isStop() && !pathEntry.isDeparted() &&
                    (pathEntry.isOrigin() || pathEntry.getStopTime().intValue() >= dispatchingHint.getMinimumStopTime()) &&
                    train.getCurrentTrainset().getLength() <= dispatchingHint.getMaximumTrainsetLength()) {
                targetSignal.getInterlocking().addInterlockingRule(time, InterlockingRuleBuilder.rule(
                        train, InterlockingRuleBuilder.Event.ENTER,
                        train, entityFactory.createEntityFor(pathEntry.getStation(), SimStation.class),
                        SimStation.EventType.DEPART));
            }

            pathEntry = pathEntry.getNextEntry();

            if (pathEntry.isSegmentBoundary()) {
                break;
            }
        }
    }
}
