/*
 * Records that a train stopped at an operation control point, at a given simulation time and
 * absolute distance. toString names the stop through the control point's macro station.
 */
package com.cyrilia.trilogy.simulator.train.events;

import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimTrainStationStopEvent {
    protected final SimTrain train;
    protected final double time;
    protected final double absoluteDistance;
    protected final OperationControlPoint actualOperationControlPoint;

    public SimTrainStationStopEvent(SimTrain train, double time, double absoluteDistance, OperationControlPoint actualOperationControlPoint) {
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

    @Override
    public String toString() {
        // The station is formatted with %s, so its own toString decides the text. A time of 42
        // prints as "42.0" after five padding spaces.
        return String.format("Time %9.1f: Train %s stopped at %s",
                time, train, actualOperationControlPoint.getMacroStation());
    }
}
