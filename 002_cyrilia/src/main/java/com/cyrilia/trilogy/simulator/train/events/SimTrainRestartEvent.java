/*
 * Carries the data for a train restart: the simulation time, the train, its course, the path entry
 * and the first stop signal. The course is stored as the caller passed it rather than read from
 * the train, so it is whatever the constructor received.
 */
package com.cyrilia.trilogy.simulator.train.events;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimTrainRestartEvent  {
    private final double time;
    private final SimTrain train;
    /**
     * Nothing ties this value to train.getMacroTrain().
     */
    private final MacroActualTrainCourse course;
    private final MacroTrainActualPathEntry entry;
    private final SimStopSignal firstSignal;

    public SimTrainRestartEvent(double time, SimTrain train, MacroActualTrainCourse course, MacroTrainActualPathEntry entry, SimStopSignal firstSignal) {
        this.time = time;
        this.train = train;
        this.course = course;
        this.entry = entry;
        this.firstSignal = firstSignal;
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

    public SimStopSignal getFirstSignal() {
        return firstSignal;
    }
}
