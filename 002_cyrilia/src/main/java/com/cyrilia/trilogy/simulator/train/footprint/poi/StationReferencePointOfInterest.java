/*
 * Marks the point on a train's path where its head passes a station's reference axis. When
 * notified, it reports that passing to the station, and picks the event type by whether the
 * station is also its own dispatcher station.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.simulator.infrastructure.SimStation;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;

public class StationReferencePointOfInterest
        extends AbstractPartialDistancePointOfInterest
        implements NotifiablePointOfInterest {

    private final OperationControlPoint ocp;
    private final SimStation station;
    private final SimStation dispatcherStation;

    public StationReferencePointOfInterest(double partialDistance,
                                           OperationControlPoint ocp,
                                           SimStation station,
                                           SimStation dispatcherStation) {
        // The label is built from the station's name before any null check, so a null station
        // fails here with a NullPointerException instead of the checkNotNull message below.
        super(partialDistance, "Station axis at " + station.getName());
        this.ocp = Preconditions.checkNotNull(ocp, "OCP must be non-null");
        this.station = Preconditions.checkNotNull(station, "Station must be non-null");
        this.dispatcherStation =
                Preconditions.checkNotNull(dispatcherStation, "Dispatcher Station must be non-null");
    }

    public OperationControlPoint getOperationControlPoint() {
        return ocp;
    }

    public SimStation getStation() {
        return station;
    }

    public SimStation getDispatcherStation() {
        return dispatcherStation;
    }

    @Override
    public void notify(double time, Step currentStep, SimTrain simTrain) {
        // This compares by reference. When the station is its own dispatcher station, the plain
        // axis event is sent; otherwise the event for an axis inside a dispatching area is sent.
        // Either way the station itself receives it, not the dispatcher station.
        this.station.onStationEvent(
                time, simTrain,
                station == dispatcherStation ?
                        SimStation.EventType.PASS_STATION_AXIS :
                        SimStation.EventType.PASS_STATION_AXIS_INSIDE_DISPATCHING_AREA);
    }

}
