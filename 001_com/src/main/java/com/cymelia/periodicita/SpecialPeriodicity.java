package com.cymelia.periodicita;

/**
 * Each segment covers the days from getDaGiorno to getAGiorno.
 */
public interface SpecialPeriodicity {
	/**
	 * Numero del segmento della periodicità.
	 */
	int getSequenza();

	/**
	 * Determina se il servizio debba includere (true) o escludere (false) i
	 * giorni della periodicità speciale.
	 */
	boolean includi();

	int getDaGiorno();

	int getAGiorno();
}
