package com.cymelia.funzioniInterne;

import com.cymelia.data.model.TrenoRiferimento;

/**
 * Coppia di treni (in arrivo e in partenza) coinvolta in una corrispondenza multipla in una
 * localita'.
 */
public class DatoCorrispondenzaMultipla {

    private final int idLocalita;
    private final TrenoRiferimento idTrenoArrivo;
    private final TrenoRiferimento idTrenoPartenza;

    /**
     * References are stored as given; nothing checks that they are non-null or that the two trains
     * differ.
     */
    public DatoCorrispondenzaMultipla(int idLocalita, TrenoRiferimento idTrenoArrivo, TrenoRiferimento idTrenoPartenza) {
        this.idLocalita = idLocalita;
        this.idTrenoArrivo = idTrenoArrivo;
        this.idTrenoPartenza = idTrenoPartenza;
    }

    public int getIdLocalita() {
        return idLocalita;
    }

    public TrenoRiferimento getIdTrenoArrivo() {
        return idTrenoArrivo;
    }

    public TrenoRiferimento getIdTrenoPartenza() {
        return idTrenoPartenza;
    }
}
