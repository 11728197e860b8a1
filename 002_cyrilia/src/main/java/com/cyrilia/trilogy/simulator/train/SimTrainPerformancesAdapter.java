/*
 * Wraps another performance object and forwards every getter, listener call and the mutability
 * flag to it. It adds delay handling on top: onNewDelay reaches the wrapped object only when that
 * object is itself delay-aware, and is otherwise ignored.
 */
package com.cyrilia.trilogy.simulator.train;

import com.google.common.base.Preconditions;

public class SimTrainPerformancesAdapter implements DelayAwareSimTrainPerformances {
    
    private final SimTrainPerformances inner;

    protected SimTrainPerformancesAdapter(SimTrainPerformances inner) {
        // A null inner object is rejected with IllegalArgumentException.
        Preconditions.checkArgument(inner != null);
        this.inner = inner;
    }
    
    @Override
    public double getMinTimeAtConstantSpeed() {
        return inner.getMinTimeAtConstantSpeed();
    }

    @Override
    public double getBrakeReleaseTime() {
        return inner.getBrakeReleaseTime();
    }

    @Override
    public double getBrakeReleaseTimeGradientThreshold() {
        return inner.getBrakeReleaseTimeGradientThreshold();
    }

    @Override
    public double getCruising() {
        return inner.getCruising();
    }

    @Override
    public double getBraking() {
        return inner.getBraking();
    }

    @Override
    public double getAcceleration() {
        return inner.getAcceleration();
    }

    @Override
    public void addChangeListener(SimTrainPerformancesChangeListener l) {
        // Listeners are registered straight on the inner object, so the adapter keeps no list of
        // its own, and events carry whatever values the inner object passes.
        inner.addChangeListener(l);
    }

    @Override
    public void removeChangeListener(SimTrainPerformancesChangeListener l) {
        inner.removeChangeListener(l);
    }
    
    @Override
    public boolean isMutable() {
        return inner.isMutable();
    }
    
    @Override
    public void onNewDelay(double time, int delay) {
        // Without this check, a delay sent to a plain inner object would cause a
        // ClassCastException; here it is silently dropped.
        if (inner instanceof DelayAwareSimTrainPerformances) {
            ((DelayAwareSimTrainPerformances) inner).onNewDelay(time, delay);
        }
    }

}
