package com.cymelia.schemaLinee.UIC406;

/**
 * Told by CalcolatoreUIC406 how its calculation has ended.
 */
public interface CalcolatoreUIC406Callback {

	void calcoloUIC405completato();

	/**
	 * The failure arrives as UIC406Exception, not the UIC405 type.
	 */
	void calcoloUIC405fallito(UIC406Exception e);
}
