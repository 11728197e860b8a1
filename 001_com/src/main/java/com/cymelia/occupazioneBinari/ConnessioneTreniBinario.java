/*
 * Value identifying a connection on a track between an arriving train pass and a departing train
 * pass, built from explicit values, from two route-point records, or from an occupation's
 * descriptors. Its four fields are set only in the constructors. equals and hashCode both use all
 * four, so connections with the same trains and pass numbers match as map keys or set members.
 */
package com.cymelia.occupazioneBinari;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.util.Objects;

class ConnessioneTreniBinario {

    //<editor-fold defaultstate="collapsed" desc="Attributi (private)">
    private TrenoRiferimento trenoArrivo;
    private int passaggioArrivo;
    private TrenoRiferimento trenoPartenza;
    private int passaggioPartenza;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Costruttori (public)">
    /**
     * Costruisce un oggetto di dati inerenti la connessione tra treni.
     * Non viene effettuato alcun controllo sulle componenti di arrivo e partenza.
     */
    public ConnessioneTreniBinario(TrenoRiferimento trenoArrivo, int passaggioArrivo, TrenoRiferimento trenoPartenza, int passaggioPartenza) {
        this.trenoArrivo = trenoArrivo;
        this.passaggioArrivo = passaggioArrivo;
        this.trenoPartenza = trenoPartenza;
        this.passaggioPartenza = passaggioPartenza;
    }

    /**
     * Takes the train and pass from each record as given; a null record throws
     * NullPointerException.
     */
    public ConnessioneTreniBinario(DatiPercorsoLocalita arrivo, DatiPercorsoLocalita partenza) {
        super();
        this.trenoArrivo = arrivo.idTreno;
        this.passaggioArrivo = arrivo.passaggio;
        this.trenoPartenza = partenza.idTreno;
        this.passaggioPartenza = partenza.passaggio;
    }

    /**
     * Uses the first arrival descriptor and the last departure descriptor, so an occupation with
     * several arrivals or departures maps to that pair; both lists must be non-empty.
     */
    public ConnessioneTreniBinario(DatiOccupazioneBinario d) {
        trenoArrivo = d.descrittoreArrivo.getFirst().trenoPassaggio.idTreno;
        passaggioArrivo = d.descrittoreArrivo.getFirst().trenoPassaggio.passaggio;
        trenoPartenza = d.descrittorePartenza.getLast().trenoPassaggio.idTreno;
        passaggioPartenza = d.descrittorePartenza.getLast().trenoPassaggio.passaggio;
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Metodi (public)">
    public TrenoRiferimento getTrenoArrivo() {
        return trenoArrivo;
    }

    public int getPassaggioArrivo() {
        return passaggioArrivo;
    }

    public TrenoRiferimento getTrenoPartenza() {
        return trenoPartenza;
    }

    public int getPassaggioPartenza() {
        return passaggioPartenza;
    }

    @Override
    public int hashCode() {
        // Usual 7/53 polynomial hash over the same four fields that equals compares, which keeps
        // the two consistent.
        int hash = 7;
        hash = 53 * hash + Objects.hashCode(this.trenoArrivo);
        hash = 53 * hash + this.passaggioArrivo;
        hash = 53 * hash + Objects.hashCode(this.trenoPartenza);
        hash = 53 * hash + this.passaggioPartenza;
        return hash;
    }

    @Override
    public boolean equals(Object x) {
        if (this == x) {
            return true;
        }
        if (x == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals this one.
        if (getClass() != x.getClass()) {
            return false;
        }
        final ConnessioneTreniBinario altro = (ConnessioneTreniBinario) x;
        if (this.passaggioArrivo != altro.passaggioArrivo) {
            return false;
        }
        if (this.passaggioPartenza != altro.passaggioPartenza) {
            return false;
        }
        // Train references are compared with Objects.equals, so two null references count as
        // equal.
        if (!Objects.equals(this.trenoArrivo, altro.trenoArrivo)) {
            return false;
        }
        if (!Objects.equals(this.trenoPartenza, altro.trenoPartenza)) {
            return false;
        }
        return true;
    }
    //</editor-fold>
}
