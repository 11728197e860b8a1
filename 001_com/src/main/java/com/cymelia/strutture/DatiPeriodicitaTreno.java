/*
 * Carries the periodicity of a train starting from a given passage: the train reference, the
 * starting passage index, an optional array of occurrence flags and an optional service id.
 * Instances are ordered by daPassaggio. The constructors copy the flag array, so later writes to
 * the caller's array do not reach this object.
 */
package com.cymelia.strutture;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.Arrays;

public class DatiPeriodicitaTreno implements IDatiPeriodicitaTreno, Comparable<DatiPeriodicitaTreno> {

    public TrenoRiferimento idTreno;

    public int daPassaggio;

    /**
     * Null unless a constructor received an array, or the public field is set directly.
     */
    public boolean[] occorrenze;

    public Integer idServizio;
    
    public DatiPeriodicitaTreno() {
    }

    public DatiPeriodicitaTreno(TrenoRiferimento idTreno, int daPassaggio, Integer idServizio) {
        this.idTreno = idTreno;
        this.daPassaggio = daPassaggio;
        this.idServizio = idServizio;
    }
    
    /**
     * Leaves idServizio null.
     */
    public DatiPeriodicitaTreno(TrenoRiferimento idTreno, int daPassaggio, boolean[] occorrenze) {
        this.idTreno = idTreno;
        this.daPassaggio = daPassaggio;
        if (occorrenze != null) {
            this.occorrenze = Arrays.copyOf(occorrenze, occorrenze.length);
        }
    }
    
    /**
     * The train reference is shared and the flag array is copied.
     */
    public DatiPeriodicitaTreno(DatiPeriodicitaTreno p) {
        this.idTreno = p.idTreno;
        this.daPassaggio = p.daPassaggio;
        if (p.occorrenze != null) {
            this.occorrenze = Arrays.copyOf(p.occorrenze, p.occorrenze.length);
        }
        this.idServizio = p.idServizio;
    }

    @Override
    public int compareTo(DatiPeriodicitaTreno o) {
        // For example, 3 against 7 gives -4, so the earlier passage sorts first.
        return this.daPassaggio - o.daPassaggio;
    }    

    @Override
    public int getDaPassaggio() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public DatiPercorsoLocalita getPercorsoLocalitaInizio() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public DatiPercorsoLocalita getPercorsoLocalitaFine() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ISezionePercorsoTreno getSezionePrecedente() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ISezionePercorsoTreno getSezioneSuccessiva() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
