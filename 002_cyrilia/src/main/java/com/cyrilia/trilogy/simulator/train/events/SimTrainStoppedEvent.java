/*
 * Records that a train stopped at a given simulation time, along with a course. The course is kept
 * as the caller passed it, rather than looked up from the train.
 */
package com.cyrilia.trilogy.simulator.train.events;

import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimTrainStoppedEvent  {
    private final double time;
    private final SimTrain train;
    private final MacroActualTrainCourse course;

    public SimTrainStoppedEvent(double time, SimTrain train, MacroActualTrainCourse course) {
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
