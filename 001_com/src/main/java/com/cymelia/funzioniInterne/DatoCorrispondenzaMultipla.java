package com.cymelia.funzioniInterne;

/**
 * Coppia di treni (in arrivo e in partenza) coinvolta in una corrispondenza multipla in una
 * localita'.
 */
public class DatoCorrispondenzaMultipla {

    private final int idLocalita;
    private final int idTrenoArrivo;
    private final int idTrenoPartenza;

    public DatoCorrispondenzaMultipla(int idLocalita, int idTrenoArrivo, int idTrenoPartenza) {
        this.idLocalita = idLocalita;
        this.idTrenoArrivo = idTrenoArrivo;
        this.idTrenoPartenza = idTrenoPartenza;
    }

    public int getIdLocalita() {
        return idLocalita;
    }

    public int getIdTrenoArrivo() {
        return idTrenoArrivo;
    }

    public int getIdTrenoPartenza() {
        return idTrenoPartenza;
    }
}
