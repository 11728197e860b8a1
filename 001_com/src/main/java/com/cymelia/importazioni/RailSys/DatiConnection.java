package com.cymelia.importazioni.RailSys;

/**
 * Coincidenza letta dal file RailSys: il treno di provenienza e quello collegato nella localita'
 * del passaggio indicato (contato da 1).
 */
class DatiConnection {

	/**
	 * Train numbers stay as text, exactly as read from the RailSys file.
	 */
	String numeroTrenoProvenienza;
	String numeroTrenoCollegato;
	int passaggio;
	String nomeLocalita;
}
