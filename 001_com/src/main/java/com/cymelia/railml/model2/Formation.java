package com.cymelia.railml.model2;

/**
 * formation del rollingstock: id, nome, descrizione, pesi, velocita' e lunghezza come nel file.
 */
public class Formation {
	/**
	 * These null initialisers match the Java default for reference fields.
	 */
	public String id = null;
	public String name = null;
	public String description = null;
	public String bruttoWeight = null;
	public String tareWeight = null;
	public String nettoWeight = null;
	public String speed = null;
	public String length = null;
}
