/*
 * Carries six values: two station names, a count, a start and end time, and a whole-day flag. The
 * constructor sets them and getters read them; the fields have package access and no setters, so
 * only code in this package can change them after construction.
 */
package com.cymelia.compliancycheck;

public class NumeroServizi {

    String nomeStazione;
    String nomeStazioneDestinazione;
    int numeroServizi;
    int orarioInizio;
    int orarioFine;
    boolean giornataIntera;

    public NumeroServizi(String nomeStazione, String nomeStazioneDestinazione, int numeroServizi, int orarioInizio, int orarioFine, boolean giornataIntera) {
        this.nomeStazione = nomeStazione;
        this.nomeStazioneDestinazione = nomeStazioneDestinazione;
        this.numeroServizi = numeroServizi;
        this.orarioInizio = orarioInizio;
        this.orarioFine = orarioFine;
        this.giornataIntera = giornataIntera;
    }

    public String getNomeStazione() {
        return nomeStazione;
    }

    public String getNomeStazioneDestinazione() {
        return nomeStazioneDestinazione;
    }

    public int getNumeroServizi() {
        return numeroServizi;
    }

    public int getOrarioInizio() {
        return orarioInizio;
    }

    public int getOrarioFine() {
        return orarioFine;
    }

    public boolean isGiornataIntera() {
        return giornataIntera;
    }

}
