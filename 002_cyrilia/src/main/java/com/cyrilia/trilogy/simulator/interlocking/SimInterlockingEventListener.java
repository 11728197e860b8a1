/*
 * Declares one callback that receives the reserved route, the simulation time and the train.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.simulator.train.SimTrain;

/**
 * Listener for interlocking events.
 */
public interface SimInterlockingEventListener
{
    void routeReserved(SimRoute route, double time, SimTrain train);
}
