package com.cymelia.compliancycheck;

/**
 * A station that trains must call at, after the key station (daKeyVersoCallingStation) or
 * before it.
 */
public class CallingStation {

    String nomeStazione;
    boolean daKeyVersoCallingStation;

    /**
     * Fields are package-private; code in this package reads them directly.
     */
    public CallingStation(String nomeStazione, boolean daKeyVersoCallingStation) {
        this.nomeStazione = nomeStazione;
        this.daKeyVersoCallingStation = daKeyVersoCallingStation;
    }
}
