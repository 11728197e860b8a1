/*
 * Base class for the spawning, spawned and killed events, holding the time, the train and the path
 * entry. The course and the control point are not stored; each call reads them through the train
 * or the entry.
 */
package com.cyrilia.trilogy.simulator.train.events;

import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimTrainLifecycleEvent {
    private final double time;
    private final SimTrain train;
    private final MacroTrainActualPathEntry entry;

    public SimTrainLifecycleEvent(double time, SimTrain train, MacroTrainActualPathEntry entry) {
        this.time = time;
        this.train = train;
        this.entry = entry;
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
    public MacroTrainActualPathEntry getEntry() {
        return entry;
    }

    /**
     * Throws NullPointerException if the event was built with a null entry.
     */
    public OperationControlPoint getActualOperationControlPoint() {
        return entry.getControlPoint();
    }
}
