package com.cymelia.circolato;

/**
 * Actual running of one passage of a train on one day: the arrival and departure deviations
 * (seconds, null when not recorded).
 */
public class DatiCircolatoPassaggioGiornata {

    public int idTreno;
    public int passaggio;
    public int giornata;
    /**
     * Null means no deviation was recorded, which is not the same as a zero deviation.
     */
    public Integer scostamentoArrivo;
    public Integer scostamentoPartenza;
}
