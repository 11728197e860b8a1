/*
 * Records one stop of a circulated train at a localita, by giornata and progressivo. oraArrivo and
 * oraPartenza stay at -1 unless assigned.
 */
package com.cymelia.strutture;

public class DatiCircolatoTrenoLocalita implements Comparable<DatiCircolatoTrenoLocalita>
{
    public int idCircolatoTreno;
    public int giornata;
    public int progressivo;
    public int idLocalita;
    public int oraArrivo = -1;
    public int oraPartenza = -1;

    @Override
    public int compareTo(DatiCircolatoTrenoLocalita o)
    {
        // Orders by train ID, then by progressivo, ignoring giornata: (train 2, stop 5) sorts
        // before (train 3, stop 1).
        return idCircolatoTreno!=o.idCircolatoTreno?idCircolatoTreno-o.idCircolatoTreno:progressivo-o.progressivo;
    }

    public int getIdCircolatoTreno() {
        return idCircolatoTreno;
    }

    public int getGiornata() {
        return giornata;
    }

    public int getProgressivo() {
        return progressivo;
    }

    public int getIdLocalita() {
        return idLocalita;
    }

    public int getOraArrivo() {
        return oraArrivo;
    }

    public int getOraPartenza() {
        return oraPartenza;
    }
}
