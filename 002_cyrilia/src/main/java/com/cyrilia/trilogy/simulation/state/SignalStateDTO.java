package com.cyrilia.trilogy.simulation.state;

import com.google.common.base.Preconditions;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

/**
 * Data Transfer Object contenente la descrizione dello stato di un segnale.
 *
 */
public class SignalStateDTO implements SimulationEntityStateDTO, SimulationEntityTimeSeriesDTO, Externalizable {

    /**
     * Ordinals of these constants are written by writeExternal, so their order must stay stable.
     */
    public enum SignalStatus implements SimulationEntityStatus {
        UNKNOWN,
        OPEN,
        CLOSED,
        WARNING
        ;
    }
    
    private static final long serialVersionUID = 8869916028188866742L;

    private SignalStatus status;
    private String signallingSystemCode;
    private String aspectCode;
    
    /**
     * Costruttore necessario per l'implementazione dell'interfaccia Externalizable. Non usare.
     */
    public SignalStateDTO() {
        status = null;
        signallingSystemCode = null;
        aspectCode = null;
    }
    
    /**
     * Costruttore della classe.
     * @param status status del segnale.
     * @param signallingSystemCode codice del sistema di segnalamento.
     */
    public SignalStateDTO(SignalStatus status, String signallingSystemCode) {
        // Both status and system code are required; this constructor leaves aspectCode null.
        Preconditions.checkArgument(status != null);
        Preconditions.checkArgument(signallingSystemCode != null);
        this.status = status;
        this.signallingSystemCode = signallingSystemCode;
        this.aspectCode = null;
    }
    
    /**
     * Costruttore della classe.
     * @param status status del segnale.
     * @param signallingSystemCode codice del sistema di segnalamento.
     * @param aspectCode codice dell'aspetto del segnale.
     */
    public SignalStateDTO(SignalStatus status, String signallingSystemCode, String aspectCode) {
        Preconditions.checkArgument(status != null);
        Preconditions.checkArgument(signallingSystemCode != null);
        Preconditions.checkArgument(aspectCode != null);
        this.status = status;
        this.signallingSystemCode = signallingSystemCode;
        this.aspectCode = aspectCode;
    }
    
    /**
     * OPEN is treated as the default signal state.
     */
    @Override
    public boolean isInDefaultState() {
        return status == SignalStatus.OPEN;
    }
    
    /**
     * Ottieni lo status del segnale.
     * @return status del segnale.
     */
    public SignalStatus getStatus() {
        return status;
    }
    
    /**
     * Ottieni il sistema di segnalamento del segnale.
     * @return sistema di segnalamento del segnale.
     */
    public String getSignallingSystemCode() {
        return signallingSystemCode;
    }
    
    /**
     * Ottieni l'aspetto del segnale.
     * @return aspetto del segnale.
     */
    public String getAspectCode() {
        return aspectCode;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 83 * hash + Objects.hashCode(this.status);
        hash = 83 * hash + Objects.hashCode(this.signallingSystemCode);
        hash = 83 * hash + Objects.hashCode(this.aspectCode);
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
        final SignalStateDTO other = (SignalStateDTO) obj;
        if (!Objects.equals(this.signallingSystemCode, other.signallingSystemCode)) {
            return false;
        }
        if (!Objects.equals(this.aspectCode, other.aspectCode)) {
            return false;
        }
        if (this.status != other.status) {
            return false;
        }
        return true;
    }

    /**
     * The system code is always written; when the aspect code is absent it follows the flag alone.
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(status.ordinal());
        if (aspectCode == null) {
            out.writeBoolean(false);
            out.writeUTF(signallingSystemCode);
        } else {
            out.writeBoolean(true);
            out.writeUTF(signallingSystemCode);
            out.writeUTF(aspectCode);
        }
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The reading order must mirror writeExternal: ordinal, flag, then system code and aspect
        // code.
        status = SignalStatus.values()[in.readInt()];
        if (in.readBoolean()) {
            signallingSystemCode = in.readUTF();
            aspectCode = in.readUTF();
        } else {
            signallingSystemCode = in.readUTF();
        }
    }    
}
