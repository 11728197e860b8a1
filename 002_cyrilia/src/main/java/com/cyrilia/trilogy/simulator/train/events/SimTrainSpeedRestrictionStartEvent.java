/*
 * Records that a train passed the start of a speed restriction, with the simulation time, the
 * absolute distance and a speed. The speed is a separate constructor argument and is not read from
 * the signal.
 */
package com.cyrilia.trilogy.simulator.train.events;

import com.cyrilia.trilogy.micro.model.items.signals.SpeedRestrictionStartSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimTrainSpeedRestrictionStartEvent {
    protected final SimTrain train;
    protected final double time;
    protected final double absoluteDistance;
    protected final double speed;
    protected final SpeedRestrictionStartSignal speedRestrictionStartSignal;

    public SimTrainSpeedRestrictionStartEvent(SimTrain train, double time, double absoluteDistance, double speed, SpeedRestrictionStartSignal speedRestrictionStartSignal) {
        this.train = train;
        this.time = time;
        this.absoluteDistance = absoluteDistance;
        this.speed = speed;
        this.speedRestrictionStartSignal = speedRestrictionStartSignal;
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

    public double getSpeed() {
        return speed;
    }

    public SpeedRestrictionStartSignal getSignal() {
        return speedRestrictionStartSignal;
    }

    @Override
    public String toString() {
        // The signal prints through its own toString. With time 3600, the prefix reads "Time"
        // followed by "3600.0", right-aligned to nine characters.
        return String.format("Time %9.1f: Train %s has passed start of speed restriction %s",
                time, train, speedRestrictionStartSignal.toString());
    }
}
