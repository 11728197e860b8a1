package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.simulator.SimEntity;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcher;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

/**
 * Interlocking simulation entity.
 */
public interface SimInterlocking extends SimEntity
{
    /**
     * Reserve the given route forward.
     *
     * @param time          current simulation time
     * @param train         train requesting the reservation.
     * @param signal        signal triggering this reservation.
     * @param route         route being confirmed.
     * @param reservation   reservation evaluator for this train/interlocking/route.
     * @param depth         reservation depth.
     */
    void reserveRoute(double time,
                      SimTrain train, 
                      SimStopSignal signal, 
                      SimRoute route,
                      IncrementalReservationEvaluator reservation,
                      int depth);
    
    /**
     * Reserve the given route forward, starting with a depth of zero.
     *
     * @param time              current simulation time
     * @param train             train requesting the reservation.
     * @param signal            signal triggering this reservation.
     * @param lastReservedRoute route being confirmed.
     * @param ctx               reservation evaluator for this train/interlocking/route.
     */
    default void reserveRoute(double time, SimTrain train, SimStopSignal signal, SimRoute lastReservedRoute,
                              IncrementalReservationEvaluator ctx) {
        // The overload without a depth argument always starts at depth zero.
        reserveRoute(time, train, signal, lastReservedRoute, ctx, 0);
    }

    /**
     * Cancel any pending request for this train/sender couple.
     *
     * @param time   current time.
     * @param train  train.
     * @param signal signal the request was sent from.
     */
    void cancelPendingRequests(double time, SimTrain train, SimStopSignal signal);
    
    /**
     * Station dispatcher of this interlocking if this is a station, or null otherwise.
     *
     * @return station dispatcher of this interlocking.
     */
    SimStationDispatcher getDispatcher();

    /**
     * Add the provided interlocking rule to this interlocking.
     *
     * @param time current simulation time.
     * @param rule interlocking rule to add.
     */
    void addInterlockingRule(double time, InterlockingRule rule);

    /**
     * Remove the provided interlocking rule from this interlocking.
     *
     * @param time current simulation time.
     * @param rule interlocking rule to remove.
     */
    void removeInterlockingRule(double time, InterlockingRule rule);
    
    /**
     * Adds a listener to this interlocking. Listener will be called for all events triggered by this interlocking.
     *
     * @param listener listener to be added to this interlocking object.
     */
    void addListener(SimInterlockingEventListener listener);

    /**
     * Adds a listener to this interlocking. Listener will be called for all events triggered by this interlocking.
     *
     * @param listener listener to be added to this interlocking object.
     * @param once     whether to remove the listener once it has processed the next event.
     */
    void addListener(SimInterlockingEventListener listener, boolean once);

    /**
     * Removes a previously added interlocking listener.
     *
     * @param listener listener to be removed from this interlocking object.
     */
    void removeListener(SimInterlockingEventListener listener);
}
