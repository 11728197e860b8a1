/*
 * Carries the data for the moment a train leaves a station: the simulation time, the train, the
 * path entry it is on, and the stop signal and path entry it is heading for. It has the same shape
 * as SimTrainEnteringStationEvent, with every value set once in the constructor.
 */
package com.cyrilia.trilogy.simulator.train.events;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimTrainLeavingStationEvent {
    private final double time;
    private final SimTrain train;
    private final MacroTrainActualPathEntry currentEntry;
    private final SimStopSignal targetSignal;
    private final MacroTrainActualPathEntry targetEntry;

    /**
     * Each argument is stored as given, and none is checked for null.
     */
    public SimTrainLeavingStationEvent(double time, SimTrain train, MacroTrainActualPathEntry currentEntry, SimStopSignal targetSignal, MacroTrainActualPathEntry targetEntry) {
        this.time = time;
        this.train = train;
        this.currentEntry = currentEntry;
        this.targetSignal = targetSignal;
        this.targetEntry = targetEntry;
    }

    public double getTime() {
        return time;
    }

    public SimTrain getTrain() {
        return train;
    }

    public MacroTrainActualPathEntry getCurrentEntry() {
        return currentEntry;
    }

    public SimStopSignal getTargetSignal() {
        return targetSignal;
    }

    public MacroTrainActualPathEntry getTargetEntry() {
        return targetEntry;
    }
}
