package com.cymelia.compliancycheck;

/**
 * A required count of stops at station A, by trains running to or from station B (riferimentoA
 * tells which of the two the times refer to), on departure or arrival, within a time window or for
 * the whole day. The tolerance widens the window on both sides.
 */
public class NumeroFermate {

    String stazioneA;
    String stazioneB;
    /**
     * true: the times refer to station A; false: they refer to station B.
     */
    boolean riferimentoA;
    boolean partenza;
    int numeroFermate;
    int orarioInizio;
    int orarioFine;
    /**
     * Widens the window on both sides, in the unit of the times. For example, start 100, end 200
     * and tolerance 10 give 90 to 210.
     */
    int tolleranza;
    boolean giornataIntera;

    public NumeroFermate(String stazioneA, String stazioneB, boolean riferimentoA, boolean partenza, int numeroFermate,
            int orarioInizio, int orarioFine, int tolleranza, boolean giornataIntera) {
        this.stazioneA = stazioneA;
        this.stazioneB = stazioneB;
        this.riferimentoA = riferimentoA;
        this.partenza = partenza;
        this.numeroFermate = numeroFermate;
        this.orarioInizio = orarioInizio;
        this.orarioFine = orarioFine;
        this.tolleranza = tolleranza;
        this.giornataIntera = giornataIntera;
    }

    /**
     * Only some fields have getters; the rest are read directly within the package.
     */
    public String getStazioneA() {
        return stazioneA;
    }

    public String getStazioneB() {
        return stazioneB;
    }

    public int getNumeroFermate() {
        return numeroFermate;
    }

    public int getOrarioInizio() {
        return orarioInizio;
    }

    public int getOrarioFine() {
        return orarioFine;
    }
}
