/*
 * Records that a train triggered a stopwatch at a given time, reading the action and name from the
 * stopwatch on each call. StopwatchEventProcessor turns these into StopwatchResultEvent postings.
 */
package com.cyrilia.trilogy.simulator.events;

import com.cyrilia.trilogy.micro.model.Stopwatch;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class StopwatchEvent {
    private final SimTrain train;
    private final double time;
    private final Stopwatch stopwatch;

    public StopwatchEvent(SimTrain train, double time, Stopwatch stopwatch) {
        this.train = train;
        this.time = time;
        this.stopwatch = stopwatch;
    }

    public SimTrain getTrain() {
        return train;
    }

    public double getTime() {
        return time;
    }

    public Stopwatch.Action getAction() {
        return stopwatch.getAction();
    }

    public String getStopwatchName() {
        return stopwatch.getNameOrId();
    }

    @Override
    public String toString() {
        // Prints the whole stopwatch, not only its name.
        return "StopwatchEvent{" +
                "train=" + train +
                ", time=" + time +
                ", stopwatch=" + stopwatch +
                '}';
    }
}
