package com.cyrilia.trilogy.simulator.train;

import com.google.common.collect.PeekingIterator;
import com.cyrilia.trilogy.simulator.interlocking.SimRoute;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;

/**
 * Supplies the next allocated routes of a train, starting from a given signal.
 */
public interface NextAllocatedRouteSupplier {
    
    /**
     * Returns the next allocated routes of the train ahead of the given signal.
     * 
     * @param time the current time.
     * @param currentPosition the signal that represents the current run position of the train.
     * @return An iterator over the next allocated routes.
     */
    public PeekingIterator<SimRoute> getNextAllocatedRoutes(double time, SimStopSignal currentPosition);
}
