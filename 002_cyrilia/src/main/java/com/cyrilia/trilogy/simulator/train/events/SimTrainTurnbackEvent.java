/*
 * Value holder for a train turning back, carrying the time, the train, its course and the path
 * entry. Every field is final and set once in the constructor.
 */
package com.cyrilia.trilogy.simulator.train.events;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimTrainTurnbackEvent {
    private final double time;
    private final SimTrain train;
    private final MacroActualTrainCourse course;
    private final MacroTrainActualPathEntry entry;

    /**
     * Nothing is validated, so null arguments are stored and later returned as is.
     */
    public SimTrainTurnbackEvent(double time, SimTrain train, MacroActualTrainCourse course,
            MacroTrainActualPathEntry entry) {
        this.time = time;
        this.train = train;
        this.course = course;
        this.entry = entry;
    }

    public double getTime() {
        return time;
    }

    public MacroActualTrainCourse getCourse() {
        return course;
    }

    public SimTrain getTrain() {
        return train;
    }

    public MacroTrainActualPathEntry getEntry() {
        return entry;
    }
}
