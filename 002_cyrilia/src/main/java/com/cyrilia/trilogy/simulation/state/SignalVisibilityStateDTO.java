package com.cyrilia.trilogy.simulation.state;

import com.google.common.base.Preconditions;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

/**
 * Data Transfer Object contenente la descrizione di un segnale.
 *
 */
public class SignalVisibilityStateDTO implements SimulationEntityStateDTO, Externalizable {
    
    /**
     * Status di un segnale.
     */
    public enum SignalVisibilityStatus implements SimulationEntityStatus {        
        VISIBLE,
        NOT_VISIBLE
        ;
		
        /**
         * Ottieni status a partire dal boolean di visibilità.
         * @param visible status di visibilità.
         * @return stato di visibilità.
         */
        public static SignalVisibilityStatus ofVisible(boolean visible) {
            // true maps to VISIBLE and false to NOT_VISIBLE.
            return visible ? VISIBLE : NOT_VISIBLE;
        }
	}
    
    /**
     * Only the status ordinal goes on the stream, so the constant order must stay stable.
     */
    private static final long serialVersionUID = 5707350998197848653L;
    
    private SignalVisibilityStatus status;
    
    /**
     * Costruttore necessario per l'implementazione dell'interfaccia Externalizable. Non usare.
     */
    public SignalVisibilityStateDTO() {
        status = null;
    }
    
    /**
     * Costruttore della classe.
     * @param status status di visibilità del segnale.
     */
    public SignalVisibilityStateDTO(SignalVisibilityStatus status) {
        Preconditions.checkArgument(status != null);
        this.status = status;
    }
    
    /**
     * A hidden signal is the default state.
     */
    @Override
    public boolean isInDefaultState() {
        return status == SignalVisibilityStatus.NOT_VISIBLE;
    }
    
    /**
     * Ottieni lo status di visibilità del segnale.
     * @return status di visibilità del segnale.
     */
    public SignalVisibilityStatus getStatus() {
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
        final SignalVisibilityStateDTO other = (SignalVisibilityStateDTO) obj;
        if (this.status != other.status) {
            return false;
        }
        return true;
    }

    /**
     * A null status throws NullPointerException here, which happens only for an instance from the
     * no-argument constructor that was never read.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(status.ordinal());
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        status = SignalVisibilityStatus.values()[in.readInt()];
    }
}
