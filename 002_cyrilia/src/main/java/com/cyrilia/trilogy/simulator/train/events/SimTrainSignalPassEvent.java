/*
 * Records that a train passed a signal, with the simulation time and the absolute distance at the
 * moment of passing, and renders it as a one-line log message.
 */
package com.cyrilia.trilogy.simulator.train.events;

import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimTrainSignalPassEvent {
    protected final SimTrain train;
    protected final double time;
    protected final double absoluteDistance;
    protected final SimSignal signal;

    public SimTrainSignalPassEvent(SimTrain train, double time, double absoluteDistance, SimSignal signal) {
        this.train = train;
        this.time = time;
        this.absoluteDistance = absoluteDistance;
        this.signal = signal;
    }

    public SimTrain getTrain() {
        return train;
    }

    public double getTime() {
        return time;
    }

    public double getAbsoluteDistance() {
        return absoluteDistance;
    }

    public SimSignal getSignal() {
        return signal;
    }

    /**
     * Reads the name from the signal on each call, so a null signal makes this throw
     * NullPointerException.
     */
    public String getSignalName() {
        return signal.getName();
    }

    @Override
    public String toString() {
        return String.format("Time %9.1f: Train %s has passed signal %s", time, train, signal);
    }
}
