package com.cymelia.compliancycheck;

/**
 * The code shown for a station in the report.
 */
public class InfoStazione {

    /**
     * Package-private fields, read directly within this package.
     */
    String nomeStazione;
    String codiceStazione;

    public InfoStazione(String nomeStazione, String codiceStazione) {
        this.nomeStazione = nomeStazione;
        this.codiceStazione = codiceStazione;
    }
}
