package com.cymelia.strutture;

/**
 * The progressive of a locality along a line: the one computed from arc lengths and the one in
 * use after the line's progressive changes.
 */
public class DatiProgressivaLocalitaLinea {
	public final int idLocalita;
	public final int idLinea;
	public final Integer progressivaLinea;
	public final Integer progressivaClassica;

	public DatiProgressivaLocalitaLinea(int idLocalita, int idLinea, Integer progressivaLinea, Integer progressivaClassica) {
		this.idLocalita = idLocalita;
		this.idLinea = idLinea;
		this.progressivaLinea = progressivaLinea;
		this.progressivaClassica = progressivaClassica;
	}
}
