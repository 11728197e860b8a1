package com.cymelia.compliancycheck;

/**
 * A station whose trains are left out of the checks: those that stop there, or those that pass.
 */
public class StazioneEsclusa {

    String nomeStazione;
    boolean stop;

    public StazioneEsclusa(String nomeStazione, boolean stop) {
        this.nomeStazione = nomeStazione;
        this.stop = stop;
    }

    public String getNomeStazione() {
        return nomeStazione;
    }

    public boolean isStop() {
        return stop;
    }

}
