/*
 * Mutable record with public fields, filled by the reader and copied with the copy constructor.
 * The copy shares strings and the Integer, which cannot change. It builds new nested objects
 * through their own copy constructors, so the copy's composition, connection, section and railsys
 * objects are distinct from the original's.
 */
package com.cymelia.railml.model;

/**
 * Fermata ("entry") di un treno letta da RailMLHandler: attributi come nel file, localita'
 * risolta, binario alternativo (dell'altro verso), composizione, coincidenza, tratta seguente e
 * dati railsys.
 */
public class Attachment {

	public String posID;
	/**
	 * Boxed, so null is possible when no station was set.
	 */
	public Integer stationID;
	public String arrival;
	public String departure;
	public String publishedArrival;
	public String publishedDeparture;
	public String minStopTime;
	public String addStopTime;
	public String supStopTime;
	public String type;
	public String trackID;
	public String trackInfo;
	public String trackIDAlt;
	public String trackInfoAlt;
	public Document2 composition;
	public Header connection;
	public SectionData section;
	public Label2 railsys;

	public Attachment() {
	}

	/**
	 * a must not be null.
	 */
	public Attachment(Attachment a) {
		posID = a.posID;
		stationID = a.stationID;
		arrival = a.arrival;
		departure = a.departure;
		publishedArrival = a.publishedArrival;
		publishedDeparture = a.publishedDeparture;
		minStopTime = a.minStopTime;
		addStopTime = a.addStopTime;
		supStopTime = a.supStopTime;
		type = a.type;
		trackID = a.trackID;
		trackInfo = a.trackInfo;
		trackIDAlt = a.trackIDAlt;
		trackInfoAlt = a.trackInfoAlt;
		// A null nested part stays null instead of being passed to a copy constructor.
		composition = a.composition == null ? null : new Document2(a.composition);
		connection = a.connection == null ? null : new Header(a.connection);
		section = a.section == null ? null : new SectionData(a.section);
		railsys = a.railsys == null ? null : new Label2(a.railsys);
	}
}
