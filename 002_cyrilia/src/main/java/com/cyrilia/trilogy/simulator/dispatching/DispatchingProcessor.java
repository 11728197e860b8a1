/*
 * Defines the callback run when dispatching a train toward a target signal and entry. fromLookup
 * builds one processor from all registered in a Lookup, so callers hold a single object however
 * many exist.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collection;

import org.openide.util.Lookup;

public interface DispatchingProcessor {
    void process(double time, SimTrain train, MacroTrainActualPathEntry currentEntry, SimStopSignal targetSignal, MacroTrainActualPathEntry targetEntry, Lookup context);

    /**
     * Zero registrations give the void singleton, one gives that processor itself, and two or more
     * give a proxy that calls them all in turn.
     */
    static DispatchingProcessor fromLookup(Lookup lookup){
        Collection<? extends DispatchingProcessor> dispatchingProcessors = lookup.lookupAll(DispatchingProcessor.class);
        switch (dispatchingProcessors.size()){
            case 0:
                return VoidDispatchingProcessor.getInstance();
            case 1:
                return dispatchingProcessors.iterator().next();
        }

        // Reached only when the collection has two or more processors.
        return new DispatchingProcessorProxy(dispatchingProcessors);
    }
}
