/*
 * Provides one shared DispatchingProcessor, returned by getInstance, whose process method takes no
 * action.
 */
package com.cyrilia.trilogy.simulator.dispatching;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import org.openide.util.Lookup;

public class VoidDispatchingProcessor implements DispatchingProcessor {

    private static VoidDispatchingProcessor INSTANCE = new VoidDispatchingProcessor();

    public static VoidDispatchingProcessor getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores all arguments and leaves the train, entries, signal and context unchanged.
     */
    @Override
    public void process(double time, SimTrain train, MacroTrainActualPathEntry currentEntry, SimStopSignal targetSignal, MacroTrainActualPathEntry targetEntry, Lookup context) {

    }

}
