package com.cymelia.compliancycheck;

/**
 * A station that extends the origin or the destination of the requirements.
 */
public class Estensione {

    String nome;
    boolean provenienza;

    public Estensione(String nome, boolean provenienza) {
        this.nome = nome;
        this.provenienza = provenienza;
    }

    public String getNome() {
        return nome;
    }

    public boolean isProvenienza() {
        return provenienza;
    }

}
