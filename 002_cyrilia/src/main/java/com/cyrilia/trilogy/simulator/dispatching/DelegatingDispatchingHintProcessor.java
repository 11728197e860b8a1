/*
 * Dispatches each hint on a target path entry to the selectable hint processors that accept it.
 * The processor set is either injected or collected once at construction from the default Lookup.
 * Every supporting processor runs for a hint, not only the first match.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.train.DispatchingHint;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collection;

import org.openide.util.Lookup;

public class DelegatingDispatchingHintProcessor implements DispatchingProcessor {
    /**
     * Fixed at construction, so processors registered later are not seen.
     */
    private final Collection<? extends SelectableDispatchingHintProcessor> selectableProcessors;

    public DelegatingDispatchingHintProcessor(Collection<SelectableDispatchingHintProcessor> selectableProcessors) {
        this.selectableProcessors = selectableProcessors;
    }

    public DelegatingDispatchingHintProcessor() {
        // Uses the global default Lookup rather than the per-call context passed to process.
        this.selectableProcessors = Lookup.getDefault().lookupAll(SelectableDispatchingHintProcessor.class);
    }

    @Override
    public void process(double time, SimTrain train, MacroTrainActualPathEntry currentEntry, SimStopSignal targetSignal, MacroTrainActualPathEntry targetEntry, Lookup context) {
        // Hints form the outer loop, so for two hints and three processors each processor is asked
        // twice, hint by hint in the entry's order.
        for (DispatchingHint dispatchingHint : targetEntry.getDispatchingHints()) {
            for (SelectableDispatchingHintProcessor selectableProcessor : selectableProcessors) {
                // Support is checked against the same targetEntry and context that process
                // receives.
                if (selectableProcessor.isSupported(dispatchingHint, targetEntry, context))
                    selectableProcessor.process(time, train, dispatchingHint, currentEntry, targetSignal, targetEntry, context);
            }
        }
    }
}
