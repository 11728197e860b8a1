/*
 * Bundles a simulation time with a train, its driver and the train's macro course, all captured
 * when the event is built.
 */
package com.cyrilia.trilogy.simulator.train.driver;

import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimTrainDriverEvent {
    private final double time;
    private final SimTrain train;
    private final SimTrainDriver driver;
    private final MacroActualTrainCourse course;

    public SimTrainDriverEvent(double time, SimTrain train, SimTrainDriver driver) {
        this.time = time;
        this.train = train;
        this.course = train.getMacroTrain();
        this.driver = driver;
    }

    /**
     * Finds the driver by looking it up on the train itself, for callers that do not hold one.
     */
    public SimTrainDriverEvent(double time, SimTrain train) {
        this.time = time;
        this.train = train;
        this.course = train.getMacroTrain();
        this.driver = train.lookup(SimTrainDriver.class);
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

    public SimTrainDriver getDriver() {
        return driver;
    }

    /**
     * Delegates at call time, so it reports the driver's current state, not the state when the
     * event was created.
     */
    public String getState() {
        return driver.getState();
    }

    public String getStateDescription() {
        return driver.getStateDescription();
    }
}
