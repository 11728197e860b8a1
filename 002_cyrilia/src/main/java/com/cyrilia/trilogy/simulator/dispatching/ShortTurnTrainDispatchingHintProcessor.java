/*
 * Applies a short-turning hint by marking the target entry as the train's destination. It does so
 * when that entry is a stop not yet arrived at and its estimated arrival delay is at least the
 * hint's minimum.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.dispatching.ShortTurningDispatchingHint;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import org.openide.util.Lookup;

public class ShortTurnTrainDispatchingHintProcessor
        extends SelectableDispatchingHintProcessor.AbstractSelectableDispatchingHintProcessor<ShortTurningDispatchingHint> {

    public ShortTurnTrainDispatchingHintProcessor() {
        super(ShortTurningDispatchingHint.class);
    }

    @Override
    public void processDispatchingHint(double time, SimTrain train, ShortTurningDispatchingHint dispatchingHint,
            MacroTrainActualPathEntry currentEntry, SimStopSignal targetSignal, MacroTrainActualPathEntry targetEntry,
            Lookup context) {

        // Time is truncated to an int for the delay estimate, e.g. 3600.9 becomes 3600.
        if (targetEntry.isStop() && !targetEntry.isArrived()
                && targetEntry.getEstimatedArrivalDelay((int) time) >= dispatchingHint.getMinimumDelay()) {
            targetEntry.setDestination(true);
        }
    }

}
