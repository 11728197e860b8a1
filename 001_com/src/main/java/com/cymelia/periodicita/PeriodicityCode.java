package com.cymelia.periodicita;

/**
 * PeriodicityPanel reads getCodice as seven flags, index 0 Monday through 6 Sunday.
 */
public interface PeriodicityCode {
	/** Codice di [periodicità] */
	boolean[] getCodice();

	/** Servizio cui fa riferimento. */
	int getIdServizio();

	/** Progressivo */
	int getProgressivo();

	/**
	 * Offset della periodicità dalla data di inizio dello scenario.
	 */
	Integer getOffsetPeriodicita();
}
