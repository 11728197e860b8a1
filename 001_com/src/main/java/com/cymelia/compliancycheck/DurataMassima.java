/*
 * Holds one maximum-duration rule between a departure and a destination station. The rule has a
 * limit, a percentage flag with its value, an optional exception count and exception limit, and an
 * optional time window. The three constructors differ only in which optional parts they set.
 * Fields are package-private and read directly by code in the same package.
 */
package com.cymelia.compliancycheck;

public class DurataMassima {
    
    String nomeStazioneProvenienza;
    String nomeStazioneDestinazione;
    float durataMassima;
    /**
     * Marks valore as a percentage rather than an absolute amount.
     */
    boolean percentuale;
    float valore;
    /**
     * Set only by the first constructor; the other two set it to 0.
     */
    int numeroEccezioni;
    float durataMassimaEccezioni;
    /**
     * Boxed so that null means no time window; only the third constructor sets the window.
     */
    Integer startTime;
    Integer endTime;

    public DurataMassima(String nomeStazioneProvenienza, String nomeStazioneDestinazione, float durataMassima, boolean percentuale, float valore, int numeroEccezioni, float durataMassimaEccezioni) {
        this.nomeStazioneProvenienza = nomeStazioneProvenienza;
        this.nomeStazioneDestinazione = nomeStazioneDestinazione;
        this.durataMassima = durataMassima;
        this.percentuale = percentuale;
        this.valore = valore;
        this.numeroEccezioni = numeroEccezioni;
        this.durataMassimaEccezioni = durataMassimaEccezioni;
        this.startTime=null;
        this.endTime=null;
    }

    /**
     * A rule with no exceptions and no time window.
     */
    public DurataMassima(String nomeStazioneProvenienza, String nomeStazioneDestinazione, float durataMassima, boolean percentuale, float valore) {
        this.nomeStazioneProvenienza = nomeStazioneProvenienza;
        this.nomeStazioneDestinazione = nomeStazioneDestinazione;
        this.durataMassima = durataMassima;
        this.percentuale = percentuale;
        this.valore = valore;
        this.numeroEccezioni=0;
        this.durataMassimaEccezioni=0;
        this.startTime=null;
        this.endTime=null;
    }

    /**
     * The int bounds are autoboxed into the Integer fields, so this is the only way the window is
     * set.
     */
    public DurataMassima(String nomeStazioneProvenienza, String nomeStazioneDestinazione, float durataMassima, boolean percentuale, float valore, int startTime, int endTime) {
        this.nomeStazioneProvenienza = nomeStazioneProvenienza;
        this.nomeStazioneDestinazione = nomeStazioneDestinazione;
        this.durataMassima = durataMassima;
        this.percentuale = percentuale;
        this.valore = valore;
        this.numeroEccezioni=0;
        this.durataMassimaEccezioni=0;
        this.startTime=startTime;
        this.endTime=endTime;
    }
    
}
