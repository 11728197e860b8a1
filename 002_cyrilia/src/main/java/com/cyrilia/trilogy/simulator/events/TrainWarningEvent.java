/*
 * Immutable record of a warning about a train at a simulation time, with a text description that
 * is either given directly or built from a format string.
 */
package com.cyrilia.trilogy.simulator.events;

import com.cyrilia.trilogy.simulator.train.SimTrain;

public class TrainWarningEvent {

    private final SimTrain train;
    private final double time;
    private final String description;

    public TrainWarningEvent(SimTrain train, double time, String description) {
        this.train = train;
        this.time = time;
        this.description = description;
    }

    /**
     * A call with only a train, a time and one string resolves to the plain constructor, so that
     * text is stored as is and never goes through String.format.
     */
    public TrainWarningEvent(SimTrain train, double time, String descriptionFormatString, Object... descriptionArgs) {
        this.train = train;
        this.time = time;
        this.description = String.format(descriptionFormatString, descriptionArgs);
    }

    public SimTrain getTrain() {
        return train;
    }

    public double getTime() {
        return time;
    }

    public String getDescription() {
        return description;
    }
}
