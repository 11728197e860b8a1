/*
 * Records a change in whether a train can see a signal, at a given simulation time and absolute
 * distance. The visible flag gives the direction of the change and selects which of two log
 * messages toString produces.
 */
package com.cyrilia.trilogy.simulator.train.events;

import com.cyrilia.trilogy.simulator.interlocking.signals.SimSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimTrainSignalSightEvent {

    protected final SimTrain train;
    protected final double time;
    protected final double absoluteDistance;
    protected final SimSignal signal;
    protected final boolean visible;

    public SimTrainSignalSightEvent(SimTrain train, double time, double absoluteDistance, SimSignal signal, boolean visible) {
        this.train = train;
        this.time = time;
        this.absoluteDistance = absoluteDistance;
        this.signal = signal;
        this.visible = visible;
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

    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        // True means the signal has just come into sight, and false means it has dropped out of
        // sight. For example, visible=false yields the "can no longer see" message.
        if (visible) {
            return String.format("Time %9.1f: Train %s can now see signal %s", time, train, signal);
        } else {
            return String.format("Time %9.1f: Train %s can no longer see signal %s", time, train, signal);
        }
    }

}
