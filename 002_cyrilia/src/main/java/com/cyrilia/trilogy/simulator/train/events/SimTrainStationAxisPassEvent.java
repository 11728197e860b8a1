/*
 * Records that a train passed the axis of a station, with the simulation time, the absolute
 * distance and the operation control point. The station code, name and log text are each reached
 * through the control point's macro station on every call, and nothing about the station is stored
 * here.
 */
package com.cyrilia.trilogy.simulator.train.events;

import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimTrainStationAxisPassEvent {
    protected final SimTrain train;
    protected final double time;
    protected final double absoluteDistance;
    protected final OperationControlPoint actualOperationControlPoint;

    public SimTrainStationAxisPassEvent(SimTrain train, double time, double absoluteDistance, OperationControlPoint actualOperationControlPoint) {
        this.train = train;
        this.time = time;
        this.absoluteDistance = absoluteDistance;
        this.actualOperationControlPoint = actualOperationControlPoint;
    }

    public SimTrain getTrain() {
        return train;
    }

    public double getTime() {
        return time;
    }

    public double getAbsoluteDistance() {
        return absoluteDistance;
    }

    public OperationControlPoint getActualOperationControlPoint() {
        return actualOperationControlPoint;
    }

    /**
     * A null control point or macro station makes this, and getStationName, throw
     * NullPointerException.
     */
    public String getStationCode() {
        return actualOperationControlPoint.getMacroStation().getCode();
    }

    public String getStationName() {
        return actualOperationControlPoint.getMacroStation().getName();
    }

    @Override
    public String toString() {
        return String.format("Time %9.1f: Train %s has passed axis of station %s",
                time, train, actualOperationControlPoint.getMacroStation());
    }

}
