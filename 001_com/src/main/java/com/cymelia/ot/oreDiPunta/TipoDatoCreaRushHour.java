package com.cymelia.ot.oreDiPunta;

/**
 * Dati grezzi che definiscono una lista di ore di punta, uno per colonna della tabella.
 */
enum TipoDatoCreaRushHour {
	/**
	 * Same order as the fields of DatiRushHour they are converted into.
	 */
	CATEGORIE, LINEA, STAZIONE_DA, STAZIONE_A, INIZIO, FINE
}
