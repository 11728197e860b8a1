/*
 * Lets listeners be added, optionally for one notification only, or removed for route allocation
 * events.
 */
package com.cyrilia.trilogy.simulator.train;

public interface RouteAllocationListenerRegistry {
    
    public void addRouteAllocationListener(RouteAllocationListener listener);

    public void addRouteAllocationListener(RouteAllocationListener listener, boolean once);

    public void removeRouteAllocationListener(RouteAllocationListener listener);
    
}
