/*
 * Adds a rule check on top of the SimpleInterlocking reservation flow. doReservation runs the base
 * step with a continuation that passes the time it receives, the train and the signal to an
 * InterlockingRuleVerifier, together with the caller's own continuation. The verifier is told
 * reservationDone for a train and signal when a route reservation starts or pending requests are
 * canceled. Rules are added and removed through the verifier.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcher;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interlocking evaluating pluggable interlocking rules
 */
public class RuleBasedInterlocking extends SimpleInterlocking implements SimInterlocking, SimRoute.SimRouteStateListener
{
    private final Logger logger = LoggerFactory.getLogger(RuleBasedInterlocking.class);
    
    private final InterlockingRuleVerifier ruleVerifier;
    
    /**
     * Public constructor.
     *
     * @param station       macro station of this interlocking.
     * @param dispatcher    station's dispatcher.
     * @param scheduler     scheduler to use for scheduling interlocking events.
     */
    public RuleBasedInterlocking(MacroStation station,
                                 SimStationDispatcher dispatcher,
                                 Scheduler scheduler)
    {
        super(station, dispatcher, scheduler);
        this.ruleVerifier = new InterlockingRuleVerifier(scheduler);
    }
    
    @Override
    protected void doReservation(double time, SimTrain train, SimStopSignal signal, Consumer<Double> continuation) {
        super.doReservation(time, train, signal, actualTime -> 
            ruleVerifier.requestReservation(actualTime, train, signal, continuation));
    }

    @Override
    public void cancelPendingRequests(double time, SimTrain train, SimStopSignal signal) {
        // The verifier's request for this train and signal is ended before the base class cancels
        // its own pending requests.
        ruleVerifier.reservationDone(time, train, signal);
        super.cancelPendingRequests(time, train, signal);
    }

    @Override
    protected void routeReservationStarted(double time, SimTrain train,
                                           SimStopSignal signal, SimRoute route) {
        super.routeReservationStarted(time, train, signal, route);
        // Runs after the base handling and releases the verifier's pending request for this train
        // and signal.
        ruleVerifier.reservationDone(time, train, signal);
    }

    @Override
    public void addInterlockingRule(double time, InterlockingRule rule) {
        logger.info("{}: {}, added rule {}", time, this, rule);
        ruleVerifier.addRule(time, rule);
    }
    
    @Override
    public void removeInterlockingRule(double time, InterlockingRule rule) {
        ruleVerifier.removeRule(time, rule);
    }
}
