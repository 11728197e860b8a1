package com.cymelia.railml.model2;

/**
 * Riferimento di un trainPart al suo operatingPeriod (id).
 */
public class PeriodicityRef {
	/**
	 * Stays null unless set, so readers must handle a missing reference.
	 */
	public String ref = null;
}
