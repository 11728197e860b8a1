/*
 * Fans route allocation events out to any number of listeners. Listeners are added or removed
 * through the registry methods, and each event method forwards its arguments unchanged to the
 * proxy from ListenerSupport.
 */
package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.simulator.ListenerSupport;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;

/**
 * Proxy for many listeners.
 */
public class RouteAllocationListenerProxy implements RouteAllocationListenerRegistry, RouteAllocationListener {
    
    private final ListenerSupport<RouteAllocationListener> routeAllocationListenerSupport;
    
    public RouteAllocationListenerProxy() {
        // The proxy implements RouteAllocationListener, so one call on it reaches the registered
        // listeners.
        routeAllocationListenerSupport = ListenerSupport.createListenerProxy(RouteAllocationListener.class);
    }

    @Override
    public void addRouteAllocationListener(RouteAllocationListener listener) {
        routeAllocationListenerSupport.addListener(listener);
    }

    @Override
    public void addRouteAllocationListener(RouteAllocationListener listener, boolean once) {
        // The once flag is passed to ListenerSupport unchanged, and it decides what the flag does.
        routeAllocationListenerSupport.addListener(listener, once);
    }

    @Override
    public void removeRouteAllocationListener(RouteAllocationListener listener) {
        routeAllocationListenerSupport.removeListener(listener);
    }

    @Override
    public void routeAllocated(double time, SimRoute route, SimTrain train) {
        // The time, route and train are passed on as they are, so this class adds no filtering.
        routeAllocationListenerSupport.getProxy().routeAllocated(time, route, train);
    }

    @Override
    public void routeDeallocated(double time, SimRoute route, SimTrain train) {
        routeAllocationListenerSupport.getProxy().routeDeallocated(time, route, train);
    }
    
    
    
}
