/*
 * Records that a train passed an info marker, with the simulation time and the absolute distance
 * at which this happened, and turns it into a one-line log message.
 */
package com.cyrilia.trilogy.simulator.train.events;

import com.cyrilia.trilogy.micro.model.InfoMarker;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimTrainInfoMarkerPassEvent {
    protected final SimTrain train;
    protected final double time;
    protected final double absoluteDistance;
    protected final InfoMarker infoMarker;

    public SimTrainInfoMarkerPassEvent(SimTrain train, double time, double absoluteDistance, InfoMarker infoMarker) {
        this.train = train;
        this.time = time;
        this.absoluteDistance = absoluteDistance;
        this.infoMarker = infoMarker;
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

    public InfoMarker getInfoMarker() {
        return infoMarker;
    }

    @Override
    public String toString() {
        // %9.1f right-aligns the time to nine characters with one decimal, so 42 prints as "42.0"
        // after five spaces. A null infoMarker makes the explicit toString call throw
        // NullPointerException.
        return String.format("Time %9.1f: Train %s has passed info marker %s",
                time, train, infoMarker.toString());
    }
}
