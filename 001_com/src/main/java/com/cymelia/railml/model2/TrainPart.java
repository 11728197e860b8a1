package com.cymelia.railml.model2;

import java.util.LinkedList;

/**
 * trainPart: attributi come nel file, periodo di circolazione, composizione, unita'
 * organizzative (cliente e impresa) e fermate (ocpTT) in ordine.
 */
public class TrainPart {
	/**
	 * Attributes stay null until they are set, so null means the attribute is absent.
	 */
	public String id = null;
	public String trainNumber = null;
	public String processStatus = null;
	public String timetablePeriodRef = null;
	public String categoryRef = null;
	public String operator = null;
	public String collection = null;
	/**
	 * Nested parts start as empty objects, not null. The stops list keeps the order in which stops
	 * were added.
	 */
	public PeriodicityRef operatingPeriod = new PeriodicityRef();
	public CompositionRef formation = new CompositionRef();
	public Binding binding = new Binding();
	public LinkedList<Sheet2> stops = new LinkedList<Sheet2>();

	/**
	 * organizationalUnitBinding: riferimenti al cliente e all'impresa ferroviaria.
	 */
	public static class Binding {
		public String customerRef = null;
		public String operatorRef = null;
	}
}
