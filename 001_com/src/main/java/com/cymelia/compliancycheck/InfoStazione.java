package com.cymelia.compliancycheck;

/**
 * A piece of information to show for a station in the report.
 */
public class InfoStazione {

    String nomeStazione;
    String informazione;

    public InfoStazione(String nomeStazione, String informazione) {
        this.nomeStazione = nomeStazione;
        this.informazione = informazione;
    }

    public String getNomeStazione() {
        return nomeStazione;
    }

    public String getInformazione() {
        return informazione;
    }

}
