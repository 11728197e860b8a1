package com.cymelia.compliancycheck;

/**
 * A terminal station of the requirements (origin or destination) or the key station, with whether
 * trains must run to it and whether it extends to the listed extensions.
 */
public class Stazione {

    String nomeStazione;
    boolean provenienza;
    boolean obbligatoria;
    boolean estende;
    boolean chiave;

    /**
     * Any combination of flags is accepted; the constructor checks none.
     */
    public Stazione(String nomeStazione, boolean provenienza, boolean obbligatoria, boolean estende, boolean chiave) {
        this.nomeStazione = nomeStazione;
        this.provenienza = provenienza;
        this.obbligatoria = obbligatoria;
        this.estende = estende;
        this.chiave = chiave;
    }
}
