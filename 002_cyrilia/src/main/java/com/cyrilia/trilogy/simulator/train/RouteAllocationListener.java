/*
 * Receives a time, a route and a train when that route is allocated to the train or released.
 */
package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.simulator.interlocking.SimRoute;

public interface RouteAllocationListener {
    
    public void routeAllocated(double time, SimRoute route, SimTrain train);
    
    public void routeDeallocated(double time, SimRoute route, SimTrain train);
}
