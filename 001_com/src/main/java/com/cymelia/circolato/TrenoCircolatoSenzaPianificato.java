package com.cymelia.circolato;

/**
 * A train that ran with no planned timetable: its name, the codes of its first and last locality
 * and how many runs were recorded in the period.
 */
public class TrenoCircolatoSenzaPianificato {

    /**
     * All fields are final and are set only by the constructor, so an instance never changes after
     * creation.
     */
    public final String nome;
    public final String localitaOrigine;
    public final String localitaDestinazione;
    public final long conteggio;

    public TrenoCircolatoSenzaPianificato(String nome, String localitaOrigine, String localitaDestinazione, long conteggio) {
        this.nome = nome;
        this.localitaOrigine = localitaOrigine;
        this.localitaDestinazione = localitaDestinazione;
        this.conteggio = conteggio;
    }
}
