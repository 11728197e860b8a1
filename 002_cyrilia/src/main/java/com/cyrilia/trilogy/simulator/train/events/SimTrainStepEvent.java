/*
 * Pairs a train with one Step object and the simulation time. The course is not stored; each call
 * reads it from the train through getMacroTrain.
 */
package com.cyrilia.trilogy.simulator.train.events;

import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;

public class SimTrainStepEvent {
    private final double time;
    private final SimTrain train;
    private final Step step;

    public SimTrainStepEvent(double time, SimTrain train, Step step) {
        this.time = time;
        this.train = train;
        this.step = step;
    }

    public double getTime() {
        return time;
    }

    public MacroActualTrainCourse getCourse() {
        return train.getMacroTrain();
    }

    public SimTrain getTrain() {
        return train;
    }

    public Step getStep() {
        return step;
    }
}
