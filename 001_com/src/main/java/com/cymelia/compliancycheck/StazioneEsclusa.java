package com.cymelia.compliancycheck;

/**
 * A station whose trains are left out of the checks: those that stop there (fermata), or those
 * that pass.
 */
public class StazioneEsclusa {

    String nomeStazione;
    /**
     * true excludes trains that stop there; false excludes trains that pass through.
     */
    boolean fermata;

    public StazioneEsclusa(String nomeStazione, boolean fermata) {
        this.nomeStazione = nomeStazione;
        this.fermata = fermata;
    }
}
