package com.cymelia.railml.model;

/**
 * Fermata ("entry") di un treno letta da RailMLImporter: attributi come nel file, localita'
 * risolta, binario dell'altro verso (dopo l'unione dei percorsi), composizione e tratta seguente.
 */
public class Entry {

	public String posId;
	public Integer idLocalita;
	public String arrival;
	public String departure;
	public String publishedArrival;
	public String publishedDeparture;
	public String minStopTime;
	public String addStopTime;
	public String supStopTime;
	public String type;
	public String trackId;
	public String trackInfo;
	public String trackId2;
	public String trackInfo2;
	public Document2 composition;
	public SectionData section;

	public Entry() {
	}

	public Entry(Entry e) {
		posId = e.posId;
		idLocalita = e.idLocalita;
		arrival = e.arrival;
		departure = e.departure;
		publishedArrival = e.publishedArrival;
		publishedDeparture = e.publishedDeparture;
		minStopTime = e.minStopTime;
		addStopTime = e.addStopTime;
		supStopTime = e.supStopTime;
		type = e.type;
		trackId = e.trackId;
		trackInfo = e.trackInfo;
		trackId2 = e.trackId2;
		trackInfo2 = e.trackInfo2;
		composition = e.composition == null ? null : new Document2(e.composition);
		section = e.section == null ? null : new SectionData(e.section);
	}
}
