package com.cymelia.compliancycheck;

/**
 * A station that extends the origin (partenza) or the destination of the requirements.
 */
public class Estensione {

    String nomeStazione;
    /**
     * true extends the origin; false extends the destination.
     */
    boolean partenza;

    public Estensione(String nomeStazione, boolean partenza) {
        this.nomeStazione = nomeStazione;
        this.partenza = partenza;
    }
}
