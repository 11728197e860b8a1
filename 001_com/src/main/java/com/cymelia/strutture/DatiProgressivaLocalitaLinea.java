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

	/**
	 * Nothing is checked. Either progressive may be null and is stored as given.
	 */
	public DatiProgressivaLocalitaLinea(int idLocalita, int idLinea, Integer progressivaLinea, Integer progressivaClassica) {
		this.idLocalita = idLocalita;
		this.idLinea = idLinea;
		this.progressivaLinea = progressivaLinea;
		this.progressivaClassica = progressivaClassica;
	}

	/**
	 * The progressive reached on arriving at the locality, continued from the previous arc.
	 */
	public Integer getProgressivaArrivo() {
		// Arrival maps to progressivaLinea and departure to progressivaClassica. Keep this pairing
		// if a field is renamed.
		return progressivaLinea;
	}

	/**
	 * The progressive the next arc starts from, after any change of progressive at the locality;
	 * null at the line's last locality.
	 */
	public Integer getProgressivaPartenza() {
		return progressivaClassica;
	}
}
