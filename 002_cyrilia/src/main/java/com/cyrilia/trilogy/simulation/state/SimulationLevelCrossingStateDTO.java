/*
 * Holds a level crossing's status and its total road closure time, and serializes them itself as
 * the status name followed by the closure time. The Externalizable methods and the private
 * writeObject and readObject hooks write the same layout, and an unknown status name reads back as
 * OPEN.
 */
package com.cyrilia.trilogy.simulation.state;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class SimulationLevelCrossingStateDTO implements SimulationEntityStateDTO, Externalizable {
    
    private static final long serialVersionUID = -6324057925583962852L;

    public enum LevelCrossingStatus implements SimulationEntityStatus {
        OPEN, CLOSING, CLOSED, OPENING;
    }
    
    private LevelCrossingStatus status = LevelCrossingStatus.OPEN;
    private double totalRoadClosureTime;
    
    /**
     * Externalizable needs a public no-argument constructor, which serialization calls before
     * readExternal.
     */
    public SimulationLevelCrossingStateDTO() {
    }

    public SimulationLevelCrossingStateDTO(LevelCrossingStatus status) {
        this.status = status;
    }

    @Override
    public boolean isInDefaultState() {
        // Always false, so SimulationInitialState keeps every level crossing state instead of
        // removing it.
        return false;
    }

    public LevelCrossingStatus getStatus() {
        return status;
    }

    public void setStatus(LevelCrossingStatus status) {
        this.status = status;
    }

    public double getTotalRoadClosureTime() {
        return totalRoadClosureTime;
    }

    public void setTotalRoadClosureTime(double totalRoadClosureTime) {
        this.totalRoadClosureTime = totalRoadClosureTime;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Writing the name keeps the stream independent of enum ordinals; readExternal must read
        // in this same order.
        out.writeUTF(this.status.name());
        out.writeDouble(totalRoadClosureTime);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        this.status = fromLevelCrossingStatus(in.readUTF());
        this.totalRoadClosureTime = in.readDouble();
    }
    
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeUTF(this.status.name());
        out.writeDouble(totalRoadClosureTime);
    }
    
    private void readObject(ObjectInputStream in) throws IOException {
        this.status = fromLevelCrossingStatus(in.readUTF());
        this.totalRoadClosureTime = in.readDouble();
    }
    
    /**
     * Maps a stored name back to the enum, for example "CLOSING" gives CLOSING; any other name
     * falls back to OPEN instead of failing.
     */
    private static LevelCrossingStatus fromLevelCrossingStatus(String status) {
        switch (status) {
            case "OPEN":
                return LevelCrossingStatus.OPEN;
            case "CLOSING":
                return LevelCrossingStatus.CLOSING;
            case "CLOSED":
                return LevelCrossingStatus.CLOSED;
            case "OPENING":
                return LevelCrossingStatus.OPENING;
            default:
                return LevelCrossingStatus.OPEN;
        }
    }
}
