package com.cymelia.importazioni.Vecturis;

/**
 * Tratto di linea tra due progressive chilometriche (in metri) con l'arco nei due sensi.
 */
public class LimitiProgressive {

	/**
	 * Plain public fields; nothing here checks that kmInizio lies below kmFine.
	 */
	public int kmInizio;
	public int kmFine;
	public int arcoDiretto;
	public int arcoInverso;
}
