/*
 * Holds a train group's id, colour, name and folder; instances sort case-insensitively by name
 * with null names last, while equality and hashing use only the id.
 */
package com.cymelia.ot.distribuzioni.ot;

import java.awt.Color;

/**
 * The Class DatiGruppoTreni.
 */
public class DatiGruppoTreni implements Comparable<DatiGruppoTreni> {

	/** The id gruppo. */
	public int idGruppo;
	
	/** The colore. */
	public Color colore;
	
	/** The nome. */
	public String nome;
	public String folder;

	@Override
	public int compareTo(DatiGruppoTreni t) {
		if(t.nome == null) return nome == null ? 0 : -1;
		if(nome == null) return 1;
		return nome.compareToIgnoreCase(t.nome);
	}

	/**
	 * The hash uses only idGruppo, which keeps it consistent with equals, so two groups with the
	 * same id but different names are equal yet may not compare as 0.
	 */
	@Override
	public int hashCode() {
		int hash = 3;
		hash = 29 * hash + this.idGruppo;
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final DatiGruppoTreni other = (DatiGruppoTreni) obj;
		if (this.idGruppo != other.idGruppo) {
			return false;
		}
		return true;
	}
	
	
}
