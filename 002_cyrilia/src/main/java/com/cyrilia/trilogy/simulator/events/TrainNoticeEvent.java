/*
 * Informational message about a train at a given simulation time. The second constructor expands a
 * format string, so ("Stopped %d s", 30) gives "Stopped 30 s".
 */
package com.cyrilia.trilogy.simulator.events;

import com.cyrilia.trilogy.simulator.train.SimTrain;

public class TrainNoticeEvent {
    private final SimTrain train;
    private final double time;
    private final String description;

    public TrainNoticeEvent(SimTrain train, double time, String description) {
        this.train = train;
        this.time = time;
        this.description = description;
    }

    public TrainNoticeEvent(SimTrain train, double time, String descriptionFormatString, Object... descriptionArgs) {
        this.train = train;
        this.time = time;
        // Formatting runs once at construction, and getDescription returns the stored text.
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
