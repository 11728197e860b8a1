package com.cymelia.compliancycheck;

/**
 * A terminal station of the requirements (origin or destination) or the key station, with whether it is mandatory and whether it extends to the listed extensions.
 */
public class Stazione {

    String nome;
    boolean provenienza;
    boolean obbligatoria;
    boolean estende;
    boolean chiave;

    public Stazione(String nome, boolean provenienza, boolean obbligatoria, boolean estende, boolean chiave) {
        this.nome = nome;
        this.provenienza = provenienza;
        this.obbligatoria = obbligatoria;
        this.estende = estende;
        this.chiave = chiave;
    }

    public String getNome() {
        return nome;
    }

    public boolean isProvenienza() {
        return provenienza;
    }

    public boolean isObbligatoria() {
        return obbligatoria;
    }

    public boolean isEstende() {
        return estende;
    }

    public boolean isChiave() {
        return chiave;
    }

}
