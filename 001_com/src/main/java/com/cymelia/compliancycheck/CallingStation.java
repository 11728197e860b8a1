package com.cymelia.compliancycheck;

/**
 * A station trains call at, travelling to it (isTo) or from it.
 */
public class CallingStation {

    String nomeStazione;
    boolean to;

    public CallingStation(String nomeStazione, boolean to) {
        this.nomeStazione = nomeStazione;
        this.to = to;
    }

    public String getNomeStazione() {
        return nomeStazione;
    }

    public boolean isTo() {
        return to;
    }

}
