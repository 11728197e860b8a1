/*
 * Records that a train passed the end of a speed restriction, at a given simulation time and
 * absolute distance. The event keeps the signal itself. Whether all restrictions are cancelled is
 * read from that signal on demand, not copied into the event.
 */
package com.cyrilia.trilogy.simulator.train.events;

import com.cyrilia.trilogy.micro.model.items.signals.SpeedRestrictionEndSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimTrainSpeedRestrictionEndEvent {
    protected final SimTrain train;
    protected final double time;
    protected final double absoluteDistance;
    protected final SpeedRestrictionEndSignal speedRestrictionEndSignal;

    public SimTrainSpeedRestrictionEndEvent(SimTrain train, double time, double absoluteDistance, SpeedRestrictionEndSignal speedRestrictionEndSignal) {
        this.train = train;
        this.time = time;
        this.absoluteDistance = absoluteDistance;
        this.speedRestrictionEndSignal = speedRestrictionEndSignal;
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

    public SpeedRestrictionEndSignal getSignal() {
        return speedRestrictionEndSignal;
    }

    /**
     * Delegates to the signal on every call instead of storing a value at construction. A null
     * signal makes this throw NullPointerException.
     */
    public boolean isCancelAllSpeedRestrictions() {
        return speedRestrictionEndSignal.isCancelAllSpeedRestrictions();
    }

    @Override
    public String toString() {
        return String.format("Time %9.1f: Train %s has passed end of speed restriction %s",
                time, train, speedRestrictionEndSignal.toString());
    }
}
