package com.cymelia.schemaLinee.UIC405;

/**
 * Told by CalcolatoreUIC405 how its calculation has ended.
 */
public interface CalcolatoreUIC405Callback {

	void calcoloUIC405completato();

	/**
	 * The failure arrives as an argument rather than as a thrown exception.
	 */
	void calcoloUIC405fallito(UIC405Exception e);
}
