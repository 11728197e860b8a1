/*
 * References a signal by model UUID and id, and captures at construction display data read from
 * the signal: its name or id, the km point of its vertex and, for stop signals, the macro station
 * track code. These fields play no part in equality or the key.
 */
package com.cyrilia.trilogy.simulation.state;

import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;

public class SimulationSignalReference extends SimulationModelEntityReference {
    
    private final String name;
    private final Double kmPoint;
    private final String stationTrackCode;

    public SimulationSignalReference(Signal signal) {
        super(signal.getMicroModel().getUUID(), signal.getId(), Signal.class);
        
        this.name = signal.getNameOrId();
        this.kmPoint = signal.getVertex().getKmPoint();
        if (signal instanceof StopSignal) {
            StopSignal stopSignal = (StopSignal) signal;
            // Stop signals without a track code, and all other signals, get an empty string, not
            // null.
            this.stationTrackCode = stopSignal.findMacroStationTrackCode().orElse("");
        } else {
            this.stationTrackCode = "";
        }
    }

    @Override
    public Class getEntityClass() {
        return Signal.class;
    }

    public String getName() {
        return name;
    }

    public Double getKmPoint() {
        return kmPoint;
    }

    public String getStationTrackCode() {
        return stationTrackCode;
    }
    
}
