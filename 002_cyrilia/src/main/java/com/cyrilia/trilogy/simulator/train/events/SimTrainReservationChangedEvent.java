/*
 * Reports a new reservation range for a train at a given simulation time, as plain start and end
 * values, and formats them for logging.
 */
package com.cyrilia.trilogy.simulator.train.events;

import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimTrainReservationChangedEvent {
    private final double time;
    private final SimTrain train;
    private final double start;
    private final double end;

    public SimTrainReservationChangedEvent(double time, SimTrain train, double start, double end) {
        this.time = time;
        this.train = train;
        this.start = start;
        this.end = end;
    }

    public double getTime() {
        return time;
    }

    public SimTrain getTrain() {
        return train;
    }

    public double getStart() {
        return start;
    }

    public double getEnd() {
        return end;
    }

    @Override
    public String toString() {
        // %f prints start and end with six decimals, so 120.5 becomes "120.500000".
        return String.format("Time %9.1f: Reservation changed for train %s: from %f to %f",
                time, train, start, end);
    }
}
