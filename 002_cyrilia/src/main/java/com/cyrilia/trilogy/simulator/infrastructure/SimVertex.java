/*
 * Simulation view of a micro vertex, linking it to its station, dispatcher station and control
 * point. Signals and markers are fetched by class; the speed restriction point-of-interest
 * provider reads IncidentMarker this way to decide what to register.
 */
package com.cyrilia.trilogy.simulator.infrastructure;

import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.micro.model.AbstractMarker;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.simulation.state.SimulationVertexReference;
import com.cyrilia.trilogy.simulator.ReferenceableSimEntity;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Optional;

public interface SimVertex extends ReferenceableSimEntity<SimulationVertexReference> {
    String getName();

    SimStation getStation();

    OperationControlPoint getControlPoint();

    SimStation getDispatcherStation();

    boolean isStationReference();

    <T extends Signal> Optional<T> getSignal(Class<T> signalClass);

    <T extends AbstractMarker> Optional<T> getMarker(Class<T> markerClass);

    void trainPass(double time, SimTrain train);
}
