package com.cyrilia.trilogy.simulation.state;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

/**
 * Data Transfer Object contenente la descrizione dello stato di un MacroEdge.
 *
 */
public class EdgeStateDTO implements SimulationEntityStateDTO, SimulationEntityTimeSeriesDTO, Externalizable {
    /**
     * Enumerativo contenente lo status dei MacroEdge.
     */
    public enum EdgeStatus implements SimulationEntityStatus {

        /**
         * Tratta libera.
         */
        FREE,
        /**
         * Tratta riservata.
         */
        RESERVED,
        /**
         * Tratta occupata.
         */
        OCCUPIED
        ;
    }
    
    private static final long serialVersionUID = -3673870792221830190L;

    private EdgeStatus status;
    private String currentTrain;
    private int occupationsCount;
    
    /**
     * Costruttore necessario per l'implementazione dell'interfaccia Externalizable. Non usare.
     */
    public EdgeStateDTO() {
        status = null;
        currentTrain = null;
    }
    
    /**
     * Costruttore della classe.
     * @param status status del MacroEdge.
     * @param occupationsCount numero di occupazioni.
     */
    public EdgeStateDTO(EdgeStatus status, int occupationsCount) {
        this.status = status;
        this.currentTrain = null;
        this.occupationsCount = occupationsCount;
    }
    
    /**
     * Costruttore della classe.
     * @param status status della tratta.
     * @param occupationsCount numero di occupazioni.
     * @param currentTrain descrizione del treno corrente.
     */
    public EdgeStateDTO(EdgeStatus status, int occupationsCount, String currentTrain) {
        this.status = status;
        this.currentTrain = currentTrain;
        this.occupationsCount = occupationsCount;
    }

    /**
     * FREE is the default state, so a null status also counts as non-default.
     */
    @Override
    public boolean isInDefaultState() {
        return status == EdgeStatus.FREE;
    }
    
    /**
     * Ottieni lo status della tratta.
     * @return status della tratta.
     */
    public EdgeStatus getStatus() {
        return status;
    }
    
    /**
     * Ottieni la descrizione del treno corrente.
     * @return descrizione del treno corrente.
     */
    public String getCurrentTrain() {
        return currentTrain;
    }
    
    /**
     * Ottieni il numero di occupazioni.
     * @return numero di occupazioni.
     */
    public int getOccupationsCount() {
        return occupationsCount;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 73 * hash + Objects.hashCode(this.status);
        hash = 73 * hash + Objects.hashCode(this.currentTrain);
        // The count is boxed here; Objects.hashCode of an Integer equals the int value itself.
        hash = 73 * hash + Objects.hashCode(this.occupationsCount);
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
        final EdgeStateDTO other = (EdgeStateDTO) obj;
        if (!Objects.equals(this.currentTrain, other.currentTrain)) {
            return false;
        }
        if (this.status != other.status) {
            return false;
        }
        if (this.occupationsCount != other.occupationsCount) {
            return false;
        }
        return true;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // The wire format is the status ordinal, a presence flag, the train text only when the
        // flag is true, then the count; readExternal must consume fields in exactly this order.
        out.writeInt(status.ordinal());
        if (currentTrain == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            out.writeUTF(currentTrain);
        }
        out.writeInt(occupationsCount);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The ordinal indexes the current enum, so reordering or inserting EdgeStatus constants
        // changes the meaning of previously written data.
        status = EdgeStatus.values()[in.readInt()];
        // When the flag is false, currentTrain keeps whatever value it had before reading, which
        // is null for an instance made by the no-argument constructor.
        if (in.readBoolean()) {
            currentTrain = in.readUTF();
        }
        occupationsCount = in.readInt();
    }  
}
