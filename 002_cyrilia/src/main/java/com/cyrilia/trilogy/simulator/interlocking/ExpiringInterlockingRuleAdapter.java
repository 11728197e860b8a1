/*
 * Attaches a fixed expiration time to an AbstractInterlockingRule, while the wrapped rule answers
 * every blocking check, callback and dispatching query. Instances never change. Each method that
 * alters the wrapped rule returns a new adapter around the result with the same expiration time.
 * withExpiration only ever moves the time earlier.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.simulator.CallbackSupport;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.function.Consumer;

class ExpiringInterlockingRuleAdapter implements ExpiringInterlockingRule {
    
    /**
     * Receives every delegated call; the adapter adds no blocking logic of its own.
     */
    private final AbstractInterlockingRule inner;
    /**
     * Fixed at construction and changed only by building a new adapter.
     */
    private final double expirationTime;
    
    public ExpiringInterlockingRuleAdapter(AbstractInterlockingRule inner, double expirationTime) {
        this.inner = inner;
        this.expirationTime = expirationTime;
    }
    
    @Override
    public boolean isBlocking(double time, SimTrain train, SimStopSignal signal) {
        return inner.isBlocking(time, train, signal);
    }
    
    @Override
    public boolean isBlockedBy(double time, SimTrain blockedTrain, SimStopSignal signal) {
        return inner.isBlockedBy(time, blockedTrain, signal);
    }
    
    @Override
    public InterlockingRule withCallback(Consumer<CallbackSupport.OneArgument<InterlockingRuleUnlockedContext>> s) {
        // Re-wraps the wrapped rule's result so the expiration time is kept.
        return new ExpiringInterlockingRuleAdapter(inner.withCallback(s), expirationTime);
    }
    
    @Override
    public void fireCallbacks(InterlockingRuleUnlockedContext context) {
        inner.fireCallbacks(context);
    }
    
    @Override
    public double getExpirationTime() {
        return expirationTime;
    }
    
    @Override
    public InterlockingRule withExpiration(double expirationTime) {
        // Keeps the earlier of the two times: with 7200 stored, a request for 3600 yields a new
        // adapter at 3600, while 9000 or an equal 7200 returns this same object.
        if (expirationTime < this.expirationTime) {
            // The wrapped rule is shared as is, because only the time changes.
            return new ExpiringInterlockingRuleAdapter(inner, expirationTime);
        } else {
            return this;
        }
    }
    
    @Override
    public String toString() {
        return String.format("%s (expriring at %s)", inner, SecondsAsTime.toString(expirationTime));
    }

    @Override
    public InterlockingRule withDispatchingRule(MacroTrainsDispatchingRule rule) {
        // Re-wrapping keeps the expiration; returning the inner result alone would drop it.
        return new ExpiringInterlockingRuleAdapter(inner.withDispatchingRule(rule), expirationTime);
    }

    @Override
    public boolean isDispatchingRule() {
        return inner.isDispatchingRule();
    }

    @Override
    public MacroTrainsDispatchingRule getDispatchingRule() {
        return inner.getDispatchingRule();
    }

    @Override
    public InterlockingRule withDispatcherAlgorithm(String algorithmName) {
        // Same re-wrapping as withDispatchingRule, here for the algorithm name.
        return new ExpiringInterlockingRuleAdapter(inner.withDispatcherAlgorithm(algorithmName), expirationTime);
    }

    @Override
    public boolean isDispatcherAlgorithm() {
        return inner.isDispatcherAlgorithm();
    }

    @Override
    public String getDispatcherAlgorithm() {
        return inner.getDispatcherAlgorithm();
    }

    @Override
    public InterlockingRule withDispatcherAlgorithmReason(String reason) {
        return new ExpiringInterlockingRuleAdapter(inner.withDispatcherAlgorithmReason(reason), expirationTime);
    }

    @Override
    public String getDispatcherAlgorithmReason() {
        return inner.getDispatcherAlgorithmReason();
    }
    
}
