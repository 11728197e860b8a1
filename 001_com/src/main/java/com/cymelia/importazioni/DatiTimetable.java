package com.cymelia.importazioni;

/**
 * Riga della tabella "tblTimetable": passaggio di un treno con orari in secondi, binario (null
 * se non indicato) e costo.
 */
public class DatiTimetable {

    public int idTreno;
    public int idFamiglia;
    public int passaggio;
    public int oraArrivo;
    public int oraPartenza;
    /**
     * Integer rather than int, so a missing track stays null instead of becoming zero.
     */
    public Integer idBinario;
    public int costo;
}
