package com.cymelia.importazioni.RailSys;

/**
 * Fermata letta dal file RailSys, con i valori degli attributi come nel file.
 */
class DatiPercorso {

	String nomeLocalita;
	/**
	 * Values stay as file strings; nothing here parses or checks them.
	 */
	String oraArrivo;
	String oraPartenza;
	String tdsMin;
	String tipoFermata;
	String composizione;
	String binarioPiazzamento;
}
