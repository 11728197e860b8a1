/*
 * Result of a stopwatch reading, either an interval from a first train and time to a second train
 * and time, or an absolute reading where both ends hold the same train and time. The absolute flag
 * is fixed by the constructor used and decides which accessors are allowed and what toString
 * prints.
 */
package com.cyrilia.trilogy.simulator.events;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class StopwatchResultEvent {
    private final String stopwatchName;
    private final SimTrain firstTrain;
    private final double firstTime;
    private final SimTrain secondTrain;
    private final double secondTime;
    private final boolean absolute;

    public StopwatchResultEvent(String stopwatchName,
                                SimTrain firstTrain,
                                double firstTime,
                                SimTrain secondTrain,
                                double secondTime) {
        this.stopwatchName = stopwatchName;
        this.firstTrain = firstTrain;
        this.firstTime = firstTime;
        this.secondTrain = secondTrain;
        this.secondTime = secondTime;
        // This form is always an interval, even when both times are equal.
        this.absolute = false;
    }

    public StopwatchResultEvent(String stopwatchName,
                                SimTrain train,
                                double time) {
        this.stopwatchName = stopwatchName;
        this.firstTrain = train;
        this.firstTime = time;
        // Both ends get the same values, so getElapsedTime returns zero for absolute readings.
        this.secondTrain = train;
        this.secondTime = time;
        this.absolute = true;
    }

    public String getStopwatchName() {
        return stopwatchName;
    }

    public SimTrain getFirstTrain() {
        return firstTrain;
    }

    public double getFirstTime() {
        return firstTime;
    }

    public SimTrain getSecondTrain() {
        return secondTrain;
    }

    public double getSecondTime() {
        return secondTime;
    }

    public SimTrain getTrain() {
        // Throws IllegalStateException on an interval result, where the first and second accessors
        // apply instead.
        Preconditions.checkState(absolute, "getTrain only available for absolute stopwatch events");
        return firstTrain;
    }

    public double getTime() {
        Preconditions.checkState(absolute, "getTime only available for absolute stopwatch events");
        return firstTime;
    }

    public boolean isAbsolute() {
        return absolute;
    }

    public double getElapsedTime() {
        // Computes second minus first, so a start at 3600.0 and a stop at 3725.5 give 125.5.
        return secondTime - firstTime;
    }

    @Override
    public String toString() {
        if (absolute) {
            return "Train " + firstTrain.getTrainNumber()
                    + " passed stopwatch " + stopwatchName
                    + " at " + SecondsAsTime.toString((int) firstTime);
        }
        // Interval results describe only the second end: the stopping train and its time.
        return "Train " + secondTrain.getTrainNumber()
                + " passed stopwatch " + stopwatchName
                + " at " + SecondsAsTime.toString((int) secondTime);
    }
}
