package com.cymelia.compliancycheck;

/**
 * A station where trains must stop; with filtra set it only selects which trains are checked.
 */
public class FermataObbligatoria {

    String nomeFermata;
    /**
     * false: the stop is required; true: it only filters which trains are checked.
     */
    boolean filtra;

    public FermataObbligatoria(String nomeFermata, boolean filtra) {
        this.nomeFermata = nomeFermata;
        this.filtra = filtra;
    }
}
