/*
 * Records that a train started at a given simulation time, together with a course. The course is
 * the value the caller passed, not one read from the train.
 */
package com.cyrilia.trilogy.simulator.train.events;

import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimTrainStartedEvent {
    private final double time;
    private final SimTrain train;
    private final MacroActualTrainCourse course;

    public SimTrainStartedEvent(double time, SimTrain train, MacroActualTrainCourse course) {
        this.time = time;
        this.train = train;
        this.course = course;
    }

    public double getTime() {
        return time;
    }

    public SimTrain getTrain() {
        return train;
    }

    public MacroActualTrainCourse getCourse() {
        return course;
    }
}
