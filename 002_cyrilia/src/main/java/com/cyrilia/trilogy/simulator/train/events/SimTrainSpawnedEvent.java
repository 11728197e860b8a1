/*
 * Lifecycle event for a spawned train. On top of the time, train and path entry, it carries a
 * first stop signal passed in by the caller.
 */
package com.cyrilia.trilogy.simulator.train.events;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimTrainSpawnedEvent extends SimTrainLifecycleEvent {
    private final SimStopSignal firstSignal;

    public SimTrainSpawnedEvent(double time, SimTrain train, MacroTrainActualPathEntry entry, SimStopSignal firstSignal) {
        super(time, train, entry);
        this.firstSignal = firstSignal;

    }

    public SimStopSignal getFirstSignal() {
        return firstSignal;
    }

}
