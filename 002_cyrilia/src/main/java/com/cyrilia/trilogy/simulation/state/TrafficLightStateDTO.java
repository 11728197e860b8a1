/*
 * Holds the state of a traffic light as one of UNKNOWN, GREEN, YELLOW or RED. UNKNOWN is the
 * default state. The value is serialized as the constant's ordinal.
 */
package com.cyrilia.trilogy.simulation.state;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

public class TrafficLightStateDTO implements SimulationEntityStateDTO, SimulationEntityTimeSeriesDTO, Externalizable {

    public static enum TrafficLightStatus implements SimulationEntityStatus {
        UNKNOWN, GREEN, YELLOW, RED
    }

    private static final long serialVersionUID = -3805752878989794933L;

    private TrafficLightStatus status;

    /**
     * Externalizable needs this public no-argument constructor. Its null status is replaced by
     * readExternal, but writing such an instance before that throws NullPointerException.
     */
    public TrafficLightStateDTO() {
        this.status = null;
    }

    public TrafficLightStateDTO(TrafficLightStatus status) {
        this.status = status;
    }

    @Override
    public boolean isInDefaultState() {
        return status == TrafficLightStatus.UNKNOWN;
    }
    
    public TrafficLightStatus getStatus() {
        return status;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 83 * hash + Objects.hashCode(this.status);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TrafficLightStateDTO other = (TrafficLightStateDTO) obj;
        if (this.status != other.status) {
            return false;
        }
        return true;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Stores only the ordinal, for example RED as 3, so reordering the constants changes what
        // stored data reads back as.
        out.writeInt(status.ordinal());
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // An int outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        this.status = TrafficLightStatus.values()[in.readInt()];
    }

}
