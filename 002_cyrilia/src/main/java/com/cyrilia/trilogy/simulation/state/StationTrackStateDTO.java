/*
 * Holds the state of a station track: a status of FREE, RESERVED or OCCUPIED, an optional extended
 * status and an optional current train. The class writes its own binary form, and equals and
 * hashCode cover all three fields, so two states are equal only when the status and both strings
 * match.
 */
package com.cyrilia.trilogy.simulation.state;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

public class StationTrackStateDTO implements SimulationEntityStateDTO, SimulationEntityTimeSeriesDTO, Externalizable {

    public static enum StationTrackStatus implements SimulationEntityStatus {
        FREE, RESERVED, OCCUPIED
    }

    private static final long serialVersionUID = -5325396756767508981L;

    private StationTrackStatus status;
    private String extendedStatus;
    private String currentTrain;

    /**
     * Externalizable deserialization requires this public no-argument constructor, and
     * readExternal then fills in the fields.
     */
    public StationTrackStateDTO() {
        this.status = null;
        this.extendedStatus = null;
        this.currentTrain = null;
    }

    /**
     * Leaves the extended status and the train null, so isInDefaultState depends on the status
     * alone.
     */
    public StationTrackStateDTO(StationTrackStatus status) {
        this.status = status;
        this.currentTrain = null;
    }

    public StationTrackStateDTO(StationTrackStatus status, String extendedStatus, String currentTrain) {
        this.status = status;
        this.extendedStatus = extendedStatus;
        this.currentTrain = currentTrain;
    }

    /**
     * FREE status counts as the default.
     */
    @Override
    public boolean isInDefaultState() {
        return status == StationTrackStatus.FREE;
    }
    
    public StationTrackStatus getStatus() {
        return status;
    }

    public String getExtendedStatus() {
        return extendedStatus;
    }

    public String getCurrentTrain() {
        return currentTrain;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 73 * hash + Objects.hashCode(this.status);
        hash = 73 * hash + Objects.hashCode(this.extendedStatus);
        hash = 73 * hash + Objects.hashCode(this.currentTrain);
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
        final StationTrackStateDTO other = (StationTrackStateDTO) obj;
        if (!Objects.equals(this.currentTrain, other.currentTrain)) {
            return false;
        }
        if (!Objects.equals(this.extendedStatus, other.extendedStatus)) {
            return false;
        }
        if (this.status != other.status) {
            return false;
        }
        return true;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // status must be non-null here, so an instance with a null status throws
        // NullPointerException. The status is stored by ordinal, so reordering or inserting enum
        // constants changes how existing data reads back.
        out.writeInt(status.ordinal());
        // Each optional string is written as a presence flag followed by the value. The order,
        // current train first and extended status second, must match readExternal, or the fields
        // come back swapped or corrupted.
        if (currentTrain == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            out.writeUTF(currentTrain);
        }
        if (extendedStatus == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            out.writeUTF(extendedStatus);
        }
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
        this.status = StationTrackStatus.values()[in.readInt()];
        // When the flag is false the field is left untouched, which is null on an instance made by
        // the no-argument constructor.
        if( in.readBoolean() ) {
            this.currentTrain = in.readUTF();
        }
        if( in.readBoolean() ) {
            this.extendedStatus = in.readUTF();
        }
    }
}
