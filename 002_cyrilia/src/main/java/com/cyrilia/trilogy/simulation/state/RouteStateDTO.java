package com.cyrilia.trilogy.simulation.state;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

/**
 * Data Transfer Object with the description of the status of a route.
 *
 */
public class RouteStateDTO implements SimulationEntityStateDTO, SimulationEntityTimeSeriesDTO, Externalizable {

    /**
     * Enumerative with the status of a route.
     */
    public enum RouteStatus implements SimulationEntityStatus {
        /**
         * Unknown status.
         */
        UNKNOWN,
        /**
         * Route free.
         */
        FREE,
        /**
         * Route exclusive.
         */
        RESERVED,
        /**
         * locked.
         */
        LOCKED,
        /**
         * occupied.
         */
        OCCUPIED,
        /**
         * conflict between two or more commands.
         */
        CONFLICT
        ;
    }
    
    /**
     * Status ordinals are written to the stream, so the order of RouteStatus constants must stay
     * stable.
     */
    private static final long serialVersionUID = 4138075813762042338L;

    private RouteStatus status;
    private String extendedStatus;
    private String currentTrain;
    
    /**
     * Costruttore necessario per l'implementazione dell'interfaccia Externalizable. Non usare.
     */
    public RouteStateDTO() {
        status = null;
        extendedStatus = null;
        currentTrain = null;
    }
    
    /**
     * Costruttore della classe.
     * @param status status della tratta.
     */
    public RouteStateDTO(RouteStatus status) {
        // extendedStatus is left null here.
        this.status = status;
        this.currentTrain = null;
    }
    
    /**
     * Costruttore della classe.
     * @param status status della tratta.
     * @param extendedStatus extended status  of the route.
     * @param currentTrain descrizione del treno corrente.
     */
    public RouteStateDTO(RouteStatus status, String extendedStatus, String currentTrain) {
        this.status = status;
        this.extendedStatus = extendedStatus;
        this.currentTrain = currentTrain;
    }

    /**
     * Unlike the other DTOs, the default state here is a null status rather than a specific
     * constant.
     */
    @Override
    public boolean isInDefaultState() {
        return status == null;
    }
    
    /**
     * Get the status of the route.
     * @return status of the route.
     */
    public RouteStatus getStatus() {
        return status;
    }

    /**
     * Get the extended status of the route.
     * @return extended status of the route.
     */
    public String getExtendedStatus() {
        return extendedStatus;
    }
    
    /**
     * Get a description of the current train over the route.
     * @return a description the current train over the route.
     */
    public String getCurrentTrain() {
        return currentTrain;
    }

    /**
     * extendedStatus is excluded from both hashing and equality, so states differing only in it
     * are equal.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 73 * hash + Objects.hashCode(this.status);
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
        final RouteStateDTO other = (RouteStateDTO) obj;
        if (!Objects.equals(this.currentTrain, other.currentTrain)) {
            return false;
        }
        if (this.status != other.status) {
            return false;
        }
        return true;
    }

    /**
     * Order on the stream is status ordinal, train flag and text, then extended-status flag and
     * text; a null status throws NullPointerException here.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(status.ordinal());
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
        status = RouteStatus.values()[in.readInt()];
        if (in.readBoolean()) {
            currentTrain = in.readUTF();
        }
        // The extended-status block is read only if bytes remain, so streams ending after the
        // train field still load with extendedStatus null.
        if (in.available() > 0) {
            if (in.readBoolean()) {
                extendedStatus = in.readUTF();
            }
        }
    }
    
}
