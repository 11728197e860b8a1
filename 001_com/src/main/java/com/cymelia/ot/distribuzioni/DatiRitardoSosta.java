package com.cymelia.ot.distribuzioni;

/**
 * Tempi di sosta (minimo e medio, in secondi) di un gruppo di treni in una località.
 */
public class DatiRitardoSosta {

	public int idLocalita;

	public String nomeLocalita;

	/**
	 * Double rather than double, so either time can be null.
	 */
	public Double tdsMinimo;

	public Double tdsMedio;
}
