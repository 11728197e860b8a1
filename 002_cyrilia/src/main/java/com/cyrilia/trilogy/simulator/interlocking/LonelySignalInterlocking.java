/*
 * Implements a simulated interlocking that keeps at most one ReservationRequest at a time, in a
 * single field. The base class looks the request up by train or by outgoing route, stores it
 * through enqueueReservationRequest and drops it through removeReservationRequest. Each enqueue
 * must therefore be followed by a removal before the next one. There is no station dispatcher, and
 * interlocking rules are not supported.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcher;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interlocking monitoring a single stop signal and allowing a single reservation at a time.
 */
public class LonelySignalInterlocking extends AbstractSimInterlocking implements SimInterlocking,
    SimRoute.SimRouteStateListener
{
    private final Logger logger = LoggerFactory.getLogger(LonelySignalInterlocking.class);

    /**
     * The sole pending or active request; null means the slot is free. Both lookups match against
     * it by reference identity, not by equals.
     */
    private ReservationRequest currentReservationRequest;

    
    /**
     * Public constructor.
     *
     * @param scheduler scheduler to use for scheduling internal events.
     */
    public LonelySignalInterlocking(Scheduler scheduler) {
        super(scheduler);
    }

    @Override
    public SimStationDispatcher getDispatcher() {
        // No station dispatcher exists for this interlocking, so callers get null.
        return null;
    }

    @Override
    public void addInterlockingRule(double time, InterlockingRule rule) {
        // Rule management is not offered; adding or removing a rule throws instead of being
        // ignored.
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public void removeInterlockingRule(double time, InterlockingRule rule) {
        throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    protected ReservationRequest getReservationRequest(double time, SimTrain train) {
        if (currentReservationRequest != null &&
            currentReservationRequest.getTrain() == train)
        {
            return currentReservationRequest;
        }
        
        return null;
    }

    @Override
    protected ReservationRequest getReservationRequest(double time, SimRoute outgoingRoute) {
        if (currentReservationRequest != null &&
            currentReservationRequest.getRoute() == outgoingRoute)
        {
            return currentReservationRequest;
        }

        return null;
    }

    @Override
    protected void removeReservationRequest(double time, ReservationRequest reservationRequest) {
        // Fails with IllegalStateException when no request is held. The argument is not compared
        // with the stored request, so any request clears the slot.
        Preconditions.checkState(currentReservationRequest != null);
        currentReservationRequest = null;
    }

    @Override
    protected void enqueueReservationRequest(double time,
                                             SimTrain train, 
                                             SimStopSignal signal, 
                                             SimRoute outgoingRoute,
                                             ReservationRequest reservationRequest) 
    {
        // A second enqueue while a request is still held fails with IllegalStateException, which
        // enforces the one-reservation-at-a-time rule.
        Preconditions.checkState(currentReservationRequest == null);
        currentReservationRequest = reservationRequest;
    }

    @Override
    protected void routeReservationStarted(double time, 
                                           SimTrain train, 
                                           SimStopSignal signal, 
                                           SimRoute outgoingRoute)
    {}

    @Override
    public String toString() {
        return "Lonely signal interlocking";
    }
}
