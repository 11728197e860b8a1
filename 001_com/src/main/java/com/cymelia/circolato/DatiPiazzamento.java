package com.cymelia.circolato;

/**
 * Platforming history of one train at a station: its runs and how many of them used the default
 * track.
 */
public class DatiPiazzamento {

    public int numeroTreni;
    /**
     * Divided by numeroTreni, this gives the share of runs on the default track. Zero runs gives
     * no share.
     */
    public int treniSuBinarioCorretto;
}
