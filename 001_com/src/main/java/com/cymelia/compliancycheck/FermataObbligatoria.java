package com.cymelia.compliancycheck;

/**
 * A station where trains must stop; with filtro set it only selects which trains are checked.
 */
public class FermataObbligatoria {

    String nome;
    boolean filtro;

    public FermataObbligatoria(String nome, boolean filtro) {
        this.nome = nome;
        this.filtro = filtro;
    }

    public String getNome() {
        return nome;
    }

    public boolean isFiltro() {
        return filtro;
    }

}
