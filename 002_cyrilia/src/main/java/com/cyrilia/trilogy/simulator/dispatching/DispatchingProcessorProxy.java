/*
 * Fans a single dispatching call out to a fixed collection of processors with the same arguments.
 * Order follows the collection's iteration order, and nothing is returned or merged.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collection;

import org.openide.util.Lookup;

public class DispatchingProcessorProxy implements DispatchingProcessor {
    /**
     * Kept as passed, so later changes to the caller's collection show up here.
     */
    private final Collection<? extends DispatchingProcessor> dispatchingProcessors;

    public DispatchingProcessorProxy(Collection<? extends DispatchingProcessor> dispatchingProcessors) {
        this.dispatchingProcessors = dispatchingProcessors;
    }

    @Override
    public void process(double time, SimTrain train, MacroTrainActualPathEntry currentEntry, SimStopSignal targetSignal, MacroTrainActualPathEntry targetEntry, Lookup context) {
        // Calls run one after another; an exception from one processor stops the rest for this
        // call.
        for (DispatchingProcessor dispatchingProcessor : dispatchingProcessors) {
            dispatchingProcessor.process(time, train, currentEntry, targetSignal, targetEntry, context);
        }
    }
}
