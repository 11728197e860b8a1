/*
 * Holds a group's id, colour and name and orders groups by name ignoring case, placing groups with
 * no name after named ones.
 */
package com.cymelia.ot.distribuzioni;

import java.awt.Color;

public class DatiGruppo implements Comparable<DatiGruppo> {
    public int idGruppo;
    public Color colore;
    public String nome;

    @Override
    public int compareTo(DatiGruppo anotherDatiGruppo) {
        if (anotherDatiGruppo.nome == null) {
            return -1;
        } else if (this.nome == null) {
            return 1;
        }
        return this.nome.compareToIgnoreCase(anotherDatiGruppo.nome);
    }
}
