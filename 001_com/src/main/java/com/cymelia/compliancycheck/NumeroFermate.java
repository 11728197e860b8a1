package com.cymelia.compliancycheck;

/**
 * A required count of stops at a station, towards or from a second station, within a time window or for the whole day; stops must last at least durataMinima.
 */
public class NumeroFermate {

    String nomeStazione;
    String nomeSecondaStazione;
    boolean stazioneA;
    boolean partenza;
    int numeroFermate;
    int orarioInizio;
    int orarioFine;
    int durataMinima;
    boolean giornataIntera;

    public NumeroFermate(String nomeStazione, String nomeSecondaStazione, boolean stazioneA, boolean partenza, int numeroFermate, int orarioInizio, int orarioFine, int durataMinima, boolean giornataIntera) {
        this.nomeStazione = nomeStazione;
        this.nomeSecondaStazione = nomeSecondaStazione;
        this.stazioneA = stazioneA;
        this.partenza = partenza;
        this.numeroFermate = numeroFermate;
        this.orarioInizio = orarioInizio;
        this.orarioFine = orarioFine;
        this.durataMinima = durataMinima;
        this.giornataIntera = giornataIntera;
    }

    public String getNomeStazione() {
        return nomeStazione;
    }

    public String getNomeSecondaStazione() {
        return nomeSecondaStazione;
    }

    public boolean isStazioneA() {
        return stazioneA;
    }

    public boolean isPartenza() {
        return partenza;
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

    public int getDurataMinima() {
        return durataMinima;
    }

    public boolean isGiornataIntera() {
        return giornataIntera;
    }

}
