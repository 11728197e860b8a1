/*
 * Holds one secondary delay: which train is delayed at which passage, by how much, where, and
 * which other train and cause produced it. Equality and hashing cover only the cause, the causing
 * train and the delay amount, so two delays at different positions or on different trains compare
 * equal when those three match. Ordering instead uses the delay position, then the amount.
 */
package com.cymelia.ritardisecondari;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.Objects;

public class RitardoSecondario implements Comparable<RitardoSecondario> {

    TrenoRiferimento idTreno;
    int passaggio;
    /**
     * Nullable; ordering treats null as zero.
     */
    Integer ritardoSecondario;
    /**
     * The point where the delay applies, ordered before the amount in compareTo.
     */
    int posizioneRitardo;
    TrenoRiferimento idTrenoSecondario;
    /**
     * Day on which the train that caused the delay departs, returned by
     * getGiornataPartenzaTrenoCausaRitardo.
     */
    int giornataTrenoSecondario;
    TipoCausaRitardo causaRitardo;
    boolean isRitardoArrivo;

    public RitardoSecondario(
            TrenoRiferimento idTreno,
            int passaggio,
            Integer ritardoSecondario,
            int posizioneRitardo,
            TrenoRiferimento idTrenoSecondario,
            int giornataTrenoSecondario,
            TipoCausaRitardo causaRitardo,
            boolean isRitardoArrivo) {
        this.idTreno = idTreno;
        this.passaggio = passaggio;
        this.ritardoSecondario = ritardoSecondario;
        this.posizioneRitardo = posizioneRitardo;
        this.idTrenoSecondario = idTrenoSecondario;
        this.giornataTrenoSecondario = giornataTrenoSecondario;
        this.causaRitardo = causaRitardo;
        this.isRitardoArrivo = isRitardoArrivo;
    }

    public TrenoRiferimento getIdTreno() {
        return idTreno;
    }

    public int getPassaggio() {
        return passaggio;
    }

    public Integer getRitardoSecondario() {
        return ritardoSecondario;
    }

    public int getPosizioneRitardo() {
        return posizioneRitardo;
    }

    public TrenoRiferimento getIDTrenoSecondario() {
        return idTrenoSecondario;
    }

    public TipoCausaRitardo getCausaRitardo() {
        return causaRitardo;
    }

    public int getGiornataPartenzaTrenoCausaRitardo() {
        return giornataTrenoSecondario;
    }
    
    public boolean isRitardoArrivo(){
        return isRitardoArrivo;
    }
            
    /**
     * Ignores idTreno, passaggio, posizioneRitardo, giornataTrenoSecondario and isRitardoArrivo,
     * so sets and maps merge delays that differ only in those fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof RitardoSecondario)) {
            return false;
        }
        final RitardoSecondario other = (RitardoSecondario) obj;
        if (other.causaRitardo.equals(causaRitardo)
                && other.idTrenoSecondario.equals(idTrenoSecondario)
                && Objects.equals(other.ritardoSecondario, ritardoSecondario)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 97 * hash + Objects.hashCode(this.ritardoSecondario);
        hash = 97 * hash + Objects.hashCode(this.idTrenoSecondario);
        hash = 97 * hash + Objects.hashCode(this.causaRitardo);
        return hash;
    }

    @Override
    public int compareTo(RitardoSecondario t) {
        if (posizioneRitardo != t.posizioneRitardo) {
            return posizioneRitardo - t.posizioneRitardo;
        }
        return (ritardoSecondario == null ? 0 : ritardoSecondario) - (t.ritardoSecondario == null ? 0 : t.ritardoSecondario);
    }

    @Override
    public String toString() {
        return "RitardoSecondario{" + "idTreno=" + idTreno + ", passaggio=" + passaggio + ", ritardoSecondario=" + ritardoSecondario + ", posizioneRitardo=" + posizioneRitardo + ", idTrenoSecondario=" + idTrenoSecondario + ", giornataTrenoSecondario=" + giornataTrenoSecondario + ", causaRitardo=" + causaRitardo + ", isRitardoArrivo=" + isRitardoArrivo + '}';
    }
    
    

}
