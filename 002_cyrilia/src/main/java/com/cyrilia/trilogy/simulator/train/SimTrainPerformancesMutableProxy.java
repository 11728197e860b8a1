/*
 * Performance values whose source can be swapped while the simulation runs. Getters always read
 * the current inner object, but listeners are held by this proxy, so they stay registered across
 * swaps. The proxy subscribes to its inner object and relays that object's change events to its
 * own listeners. setInner moves the subscription to the new object and fires one change event
 * carrying the old and new inner objects.
 */
package com.cyrilia.trilogy.simulator.train;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.simulator.ListenerSupport;

public class SimTrainPerformancesMutableProxy implements SimTrainPerformances, SimTrainPerformances.SimTrainPerformancesChangeListener {
    
    private SimTrainPerformances inner;
    /**
     * Calls to getProxy().onChange are delivered to the listeners added through addChangeListener.
     */
    private final ListenerSupport<SimTrainPerformancesChangeListener> listenerSupport =
            ListenerSupport.createListenerProxy(SimTrainPerformancesChangeListener.class);

    protected SimTrainPerformancesMutableProxy(SimTrainPerformances inner) {
        Preconditions.checkArgument(inner != null);
        this.inner = inner;
        // Subscribing here means changes inside the first inner object reach this proxy's
        // listeners.
        this.inner.addChangeListener(this);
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
        listenerSupport.addListener(l);
    }

    @Override
    public void removeChangeListener(SimTrainPerformancesChangeListener l) {
        listenerSupport.removeListener(l);
    }

    @Override
    public void onChange(double time, String reason, SimTrainPerformances oldValue, SimTrainPerformances newValue) {
        // The inner object's event is relayed unchanged, so oldValue and newValue refer to that
        // object's values, not to this proxy.
        listenerSupport.getProxy().onChange(time, reason, oldValue, newValue);
    }
    
    @Override
    public boolean isMutable() {
        // This is always true whatever the inner object reports, because the inner object itself
        // can be replaced.
        return true;
    }
    
    public void setInner(double time, String reason, SimTrainPerformances newInner) {
        // A null value is rejected before any state changes, so a failed call leaves the old inner
        // object and its subscription in place.
        Preconditions.checkArgument(newInner != null, "newInner cannot be null");
        // Unsubscribing first stops later changes in the old object from reaching this proxy's
        // listeners. Setting the same object again removes and re-adds the subscription and still
        // fires an event where old and new are equal.
        inner.removeChangeListener(this);
        SimTrainPerformances oldInner = inner;
        inner = newInner;
        inner.addChangeListener(this);
        // The event fires after the swap, so a listener that reads getters sees the new values.
        listenerSupport.getProxy().onChange(time, reason, oldInner, newInner);
    }
    
    public SimTrainPerformances getInner() {
        return inner;
    }

}
