package com.cymelia.core.bitmask;

/**
 * Metrica di costo di un percorso.
 */
public enum PathMetric {
	/**
	 * Numero di archi attraversati.
	 */
	NUMERO_ARCHI_ATTRAVERSATI,
	/**
	 * Distanza percorsa.
	 */
	DISTANZA_PERCORSA;

}
