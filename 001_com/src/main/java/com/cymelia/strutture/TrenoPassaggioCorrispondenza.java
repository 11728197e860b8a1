/*
 * Describes one side of a connection: a train passage tagged with a Stato for arriving, departing
 * or both, plus a mutable passenger-connection flag and a day offset. equals and hashCode depend
 * only on the passage and the Stato. corrispondenzaPasseggeri and offsetGiornata are ignored, so
 * objects differing only in those count as duplicates in sets. The two-argument equals ignores
 * Stato as well.
 */
package com.cymelia.strutture;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.Objects;

public class TrenoPassaggioCorrispondenza {
    private final TrenoPassaggio trenoPassaggio;
    private final Stato inArrivo;
    /**
     * Public and mutable but outside equals and hashCode, so changing it while the object is in a
     * HashSet does not disturb lookup.
     */
    public boolean corrispondenzaPasseggeri;
    /**
     * Stays 0 when the four-argument constructor is used.
     */
    public int offsetGiornata;

    public TrenoPassaggioCorrispondenza(TrenoRiferimento idTreno, int passaggio, Stato inArrivo, boolean corrispondenzaPasseggeri) {
        this.trenoPassaggio = new TrenoPassaggio(idTreno, passaggio);
        this.inArrivo = inArrivo;
        this.corrispondenzaPasseggeri = corrispondenzaPasseggeri;
    }

    public TrenoPassaggioCorrispondenza(TrenoRiferimento idTreno, int passaggio, Stato inArrivo, boolean corrispondenzaPasseggeri, int offsetGiornata) {
        this.trenoPassaggio = new TrenoPassaggio(idTreno, passaggio);
        this.inArrivo = inArrivo;
        this.corrispondenzaPasseggeri = corrispondenzaPasseggeri;
        this.offsetGiornata = offsetGiornata;
    }

    public TrenoPassaggioCorrispondenza(TrenoPassaggioCorrispondenza corrispondenza) {
        // Builds a new TrenoPassaggio rather than sharing the source's, though the
        // TrenoRiferimento inside it is still shared.
        this.trenoPassaggio = new TrenoPassaggio(corrispondenza.trenoPassaggio);
        this.inArrivo = corrispondenza.inArrivo;
        this.corrispondenzaPasseggeri = corrispondenza.corrispondenzaPasseggeri;
        this.offsetGiornata = corrispondenza.offsetGiornata;
    }

    public TrenoPassaggio getTrenoPassaggio() {
        return trenoPassaggio;
    }

    public Stato getInArrivo() {
        return inArrivo;
    }

    public TrenoRiferimento getIDTreno() {
        return trenoPassaggio.getIDTreno();
    }

    public int getPassaggio() {
        return trenoPassaggio.getPassaggio();
    }

    @Override
    public String toString() {
        return trenoPassaggio.toString();
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + Objects.hashCode(this.trenoPassaggio);
        hash = 79 * hash + Objects.hashCode(this.inArrivo);
        return hash;
    }

    @Override
    public boolean equals(Object o) {
       if (this == o) return true;

        if (o == null) {
            return false;
        }

        if (getClass() != o.getClass()) {
            return false;
        }

        final TrenoPassaggioCorrispondenza corrispondenza = (TrenoPassaggioCorrispondenza)o;

        // Stato is an enum, so reference comparison is exact equality.
        if (inArrivo != corrispondenza.inArrivo)
            return false;

        if (!Objects.equals(this.trenoPassaggio, corrispondenza.trenoPassaggio))
            return false;

        return true;
    }

    /**
     * Matches on train and passage only, so an IN_ARRIVO entry and an IN_PARTENZA entry for the
     * same passage both return true.
     */
    public boolean equals(TrenoRiferimento trenoRiferimento, int numeroPassaggio) {
        if (!Objects.equals(this.getIDTreno(), trenoRiferimento))
            return false;

        if (this.getPassaggio() != numeroPassaggio)
            return false;

        return true;
    }

    public enum Stato {
        IN_ARRIVO,
        IN_PARTENZA,
        ENTRAMBI;

        /**
         * ENTRAMBI counts as both sides, so for ENTRAMBI isInArrivo and isInPartenza are both
         * true.
         */
        public boolean isInArrivo() {
            return equals(IN_ARRIVO) || equals(ENTRAMBI);
        }

        public boolean isInPartenza() {
            return equals(IN_PARTENZA) || equals(ENTRAMBI);
        }
    }
}
