package com.cymelia.strutture;

/**
 * One arc of a corridor, with the arc run in the opposite direction.
 */
public class DatiCorridoioArco {
	public int progressivo;
	public int idArco;
	public int idArcoInverso;

	/**
	 * The no-argument form leaves all three ints at 0 until the fields are assigned.
	 */
	public DatiCorridoioArco() {
	}

	public DatiCorridoioArco(int progressivo, int idArco, int idArcoInverso) {
		this.progressivo = progressivo;
		this.idArco = idArco;
		this.idArcoInverso = idArcoInverso;
	}
}
