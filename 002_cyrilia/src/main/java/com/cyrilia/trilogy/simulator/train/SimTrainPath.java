/*
 * A train path view that releases the reserved routes at a given time, which returns a stop
 * signal, and gives the next stop signal.
 */
package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;

public interface SimTrainPath extends LastReservedRouteProvider {
    
    SimStopSignal releaseReservedRoutes(double time);
    
    SimStopSignal getNextStopSignal();
    
}
