/*
 * Keeps at most one pending reservation request in a single field, which the overridden hooks
 * fill, look up and clear. Lookups compare the stored request's train or outgoing route by
 * reference and give null on no match. Enqueueing while a request is held, or removing when none
 * is, throws IllegalStateException, so enqueue and remove must alternate. It has no dispatcher and
 * rejects adding or removing interlocking rules.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcher;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutomaticBlockInterlocking extends AbstractSimInterlocking implements SimInterlocking {
    
    private final Logger logger = LoggerFactory.getLogger(AutomaticBlockInterlocking.class);
    
    /**
     * The only pending request, or null when none is waiting.
     */
    private ReservationRequest currentReservationRequest;
    
    public AutomaticBlockInterlocking(Scheduler scheduler) {
        super(scheduler);
    }
    
    @Override
    public SimStationDispatcher getDispatcher() {
        return null;
    }
    
    @Override
    public void addInterlockingRule(double time, InterlockingRule rule) {
        throw new UnsupportedOperationException("Not supported.");
    }
    
    @Override
    public void removeInterlockingRule(double time, InterlockingRule rule) {
        throw new UnsupportedOperationException("Not supported.");
    }
    
    @Override
    protected ReservationRequest getReservationRequest(double time, SimTrain train) {
        // Returns null both when nothing is pending and when the pending request belongs to
        // another train.
        if (currentReservationRequest != null && currentReservationRequest.getTrain() == train)
            return currentReservationRequest;
        else
            return null;
    }
    
    @Override
    protected ReservationRequest getReservationRequest(double time, SimRoute outgoingRoute) {
        if (currentReservationRequest != null && currentReservationRequest.getRoute() == outgoingRoute)
            return currentReservationRequest;
        else
            return null;
    }
    
    @Override
    protected void removeReservationRequest(double time, ReservationRequest reservationRequest) {
        // Throws IllegalStateException when nothing is pending; otherwise empties the slot without
        // comparing it to the request passed in.
        Preconditions.checkState(currentReservationRequest != null);
        currentReservationRequest = null;
    }
    
    @Override
    protected void enqueueReservationRequest(double time, SimTrain train, SimStopSignal signal, SimRoute outgoingRoute, ReservationRequest reservationRequest) {
        // A second enqueue before the first request is removed throws IllegalStateException.
        Preconditions.checkState(currentReservationRequest == null);
        currentReservationRequest = reservationRequest;
    }
    
    @Override
    protected void routeReservationStarted(double time, SimTrain train, SimStopSignal signal, SimRoute outgoingRoute) {
        // Nothing to do.
    }
    
    @Override
    public String toString() {
        return String.format("Automatic block interlocking");
    }
    
}
