package com.cymelia.core.operators;

/**
 * Result of a change to the code types of the scenario.
 */
public enum Esito {
	/**
	 * OK is declared first, so its ordinal is 0.
	 */
	OK,
	CODICE_IN_USO,
	OBBLIGATORIO_NECESSARIO,
	NOME_DUPLICATO,
	REGISTER_DUPLICATO
}
