/*
 * Lifecycle event for a train being spawned. It adds no data, so only its type separates it from
 * SimTrainSpawnedEvent.
 */
package com.cyrilia.trilogy.simulator.train.events;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimTrainSpawningEvent extends SimTrainLifecycleEvent {

    public SimTrainSpawningEvent(double time, SimTrain train, MacroTrainActualPathEntry entry) {
        super(time, train, entry);
    }

}
