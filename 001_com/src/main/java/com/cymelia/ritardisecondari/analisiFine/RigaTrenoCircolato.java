package com.cymelia.ritardisecondari.analisiFine;

import com.cymelia.data.model.TrenoRiferimento;

/**
 * Oggetto per una riga di visualizzazione per un treno circolato.
 * La riga di visualizzazione contiene il riferimento al treno, i passaggi
 * di inizio e fine, gli orari di partenza e arrivo, il numero di record
 * e il totale ritardo secondario.
 */
public class RigaTrenoCircolato implements Comparable<RigaTrenoCircolato> {

    // Riferimento al treno
    private TrenoRiferimento idTreno;

    // Passaggi di inizio e di fine
    private int passaggioInizio;
    private int passaggioFine;

    // Orari di partenza e di arrivo
    private Integer oraPartenza;
    private Integer oraArrivo;

    // Numero di record
    private Integer nRecord;

    // Ritardo secondario totale
    private Integer totaleRitardoSecondario;

    /**
     * Costruttore di un oggetto con i dati relativi a un treno circolato
     * @param idTreno Riferimento al treno
     * @param passaggioInizio Passaggio iniziale
     * @param passaggioFine Passaggio finale
     * @param oraPartenza Ora di partenza
     * @param oraArrivo Ora di arrivo
     * @param nRecord Numero di record
     * @param totaleRitardoSecondario Totale di ritardo secondario
     */
    public RigaTrenoCircolato(TrenoRiferimento idTreno,
                              int passaggioInizio,
                              int passaggioFine,
                              Integer oraPartenza,
                              Integer oraArrivo,
                              Integer nRecord,
                              Integer totaleRitardoSecondario) {
        this.idTreno = idTreno;
        this.passaggioInizio = passaggioInizio;
        this.passaggioFine = passaggioFine;
        this.oraPartenza = oraPartenza;
        this.oraArrivo = oraArrivo;
        this.nRecord = nRecord;
        this.totaleRitardoSecondario = totaleRitardoSecondario;
    }

    /**
     * Getter del riferimento al treno
     * @return Riferimento al treno
     */
    public TrenoRiferimento getIdTreno() {
        return idTreno;
    }

    /**
     * Getter del passaggio iniziale
     * @return Passaggio iniziale
     */
    public int getPassaggioInizio() {
        return passaggioInizio;
    }

    /**
     * Getter del passaggio finale
     * @return Passaggio finale
     */
    public int getPassaggioFine() {
        return passaggioFine;
    }

    /**
     * Getter dell'ora di partenza
     * @return Ora di partenza
     */
    public Integer getOraPartenza() {
        return oraPartenza;
    }

    /**
     * Getter dell'ora di arrivo
     * @return Ora di arrivo
     */
    public Integer getOraArrivo() {
        return oraArrivo;
    }

    /**
     * Getter del numero di record
     * @return Numero di record
     */
    public Integer getNRecord() {
        return nRecord;
    }

    /**
     * Getter del totale di ritardo secondario
     * @return Totale di ritardo secondario
     */
    public Integer getTotaleRitardoSecondario() {
        return totaleRitardoSecondario;
    }

    /**
     * Metodo di comparazione fra righe per determinare un ordine.
     * Una riga viene ordinata prima in base all'ora di partenza,
     * poi in base all'ora di arrivo se la partenza è la stessa.
     * @param altroTreno Altra riga con cui confrontare questa
     * @return Differenza fra ore di partenza, fra ore di arrivo se uguali
     */
    @Override
    public int compareTo(RigaTrenoCircolato altroTreno) {
        // I valori nulli sono trattati come 0
        int p1 = (this.oraPartenza != null)? this.oraPartenza.intValue() : 0;
        int p2 = (altroTreno.oraPartenza != null)? altroTreno.oraPartenza.intValue() : 0;
        int a1 = (this.oraArrivo != null)? this.oraArrivo.intValue() : 0;
        int a2 = (altroTreno.oraArrivo != null)? altroTreno.oraArrivo.intValue() : 0;
        // Departure time decides the order first; arrival time decides it only when departures are
        // equal, e.g. departures 600 and 600 with arrivals 700 and 650 give 50, so the second row
        // comes first.
        if (p2 != p1) {
            // The result is the plain difference, so its sign carries the order and its size
            // carries the gap between the two times.
            return p1 - p2;
        } else {
            return a1 - a2;
        }
    }
}
