/*
 * Holds the state of a switch: its position, how many times it has moved, a lock flag and an
 * optional current train. The class writes its own binary form. equals and hashCode cover all four
 * fields, while the default-state check looks only at the position.
 */
package com.cyrilia.trilogy.simulation.state;

import com.cyrilia.trilogy.micro.SwitchPosition;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

public class SwitchStateDTO implements SimulationEntityStateDTO, Externalizable {
    private static final long serialVersionUID = 5305643357683929556L;

    private SwitchPosition status;
    private int movementsCount;
    private boolean locked;
    private String currentTrain;

    /**
     * Externalizable needs this public no-argument constructor. It starts STRAIGHT with zero
     * movements, unlocked and with no train, and readExternal overwrites these values.
     */
    public SwitchStateDTO() {
        this.status = SwitchPosition.STRAIGHT;
        this.movementsCount = 0;
    }

    public SwitchStateDTO(SwitchPosition status, int movementsCount, boolean locked, String currentTrain) {
        this.status = status;
        this.movementsCount = movementsCount;
        this.locked = locked;
        this.currentTrain = currentTrain;
    }

    @Override
    public boolean isInDefaultState() {
        return status == SwitchPosition.STRAIGHT;
    }
    
    public SwitchPosition getStatus() {
        return status;
    }

    public int getMovementsCount() {
        return movementsCount;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getCurrentTrain() {
        return currentTrain;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 73 * hash + Objects.hashCode(this.status);
        // Boxes the int and the boolean so they go through the same null-tolerant hashing as the
        // object fields.
        hash = 73 * hash + Objects.hashCode(this.movementsCount);
        hash = 73 * hash + Objects.hashCode(this.locked);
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
        final SwitchStateDTO other = (SwitchStateDTO) obj;
        if (!Objects.equals(this.movementsCount, other.movementsCount)) {
            return false;
        }
        if (!Objects.equals(this.currentTrain, other.currentTrain)) {
            return false;
        }
        if (this.status != other.status) {
            return false;
        }
        if (this.locked != other.locked) {
            return false;
        }
        return true;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // The field order here is position ordinal, count, lock, then the train flag and value.
        // readExternal reads in exactly this order. A null position throws NullPointerException.
        out.writeInt(status.ordinal());
        out.writeInt(movementsCount);
        out.writeBoolean(locked);
        if (currentTrain == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            out.writeUTF(currentTrain);
        }
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // An ordinal outside the range of SwitchPosition throws ArrayIndexOutOfBoundsException.
        this.status = SwitchPosition.values()[in.readInt()];
        this.movementsCount = in.readInt();
        this.locked = in.readBoolean();
        if( in.readBoolean() ) {
            this.currentTrain = in.readUTF();
        }
    }
}
