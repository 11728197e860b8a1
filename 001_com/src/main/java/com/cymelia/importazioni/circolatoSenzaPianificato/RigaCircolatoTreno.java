package com.cymelia.importazioni.circolatoSenzaPianificato;

/**
 * Riga del file CSV del circolato: treno, giornata, localita' e orari effettivi in secondi
 * (null se mancanti).
 */
class RigaCircolatoTreno {

	/**
	 * Boxed fields stay null until set, so a missing value differs from zero.
	 */
	String numeroTreno;
	Integer idCategoria;
	Integer idLocalita;
	String descrizioneLocalita;
	Integer giornataRiferimento;
	Integer oraArrivo;
	Integer oraPartenza;
}
