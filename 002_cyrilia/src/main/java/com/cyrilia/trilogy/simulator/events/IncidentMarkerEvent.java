/*
 * Immutable record of one train reaching one incident marker at a given simulation time. The
 * action, position and name getters read from the wrapped marker when called; they do not read
 * copies taken at construction.
 */
package com.cyrilia.trilogy.simulator.events;

import com.cyrilia.trilogy.TrainPosition;
import com.cyrilia.trilogy.micro.model.IncidentMarker;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class IncidentMarkerEvent {
    private final SimTrain train;
    private final double time;
    private final IncidentMarker incidentMarker;

    public IncidentMarkerEvent(SimTrain train, double time, IncidentMarker incidentMarker) {
        this.train = train;
        this.time = time;
        this.incidentMarker = incidentMarker;
    }

    public SimTrain getTrain() {
        return train;
    }

    public double getTime() {
        return time;
    }

    public IncidentMarker.Action getAction() {
        return incidentMarker.getAction();
    }

    public TrainPosition getTrainPosition() {
        return incidentMarker.getTrainPosition();
    }

    public String getIncidentMarkerName() {
        return incidentMarker.getNameOrId();
    }

    @Override
    public String toString() {
        // Prints the whole marker through its own toString, not only its name.
        return "IncidentMarkerEvent{" +
                "train=" + train +
                ", time=" + time +
                ", incidentMarker=" + incidentMarker +
                '}';
    }
}
