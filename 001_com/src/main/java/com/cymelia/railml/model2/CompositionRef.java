package com.cymelia.railml.model2;

/**
 * formationTT di un trainPart: riferimento alla formation e dati di peso, carico, lunghezza e
 * velocita' come nel file.
 */
public class CompositionRef {
	/**
	 * Numeric values are kept as text, so filling these fields cannot raise a parse error.
	 */
	public String formationRef = null;
	public String name = null;
	public String description = null;
	public String weight = null;
	public String load = null;
	public String timetableLoad = null;
	public String length = null;
	public String speed = null;
}
