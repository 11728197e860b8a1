/*
 * Marks a train as killed. It adds no data to SimTrainLifecycleEvent, so only its type tells it
 * apart.
 */
package com.cyrilia.trilogy.simulator.train.events;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimTrainKilledEvent extends SimTrainLifecycleEvent {
    public SimTrainKilledEvent(double time, SimTrain train, MacroTrainActualPathEntry entry) {
        super(time, train, entry);
    }
}
