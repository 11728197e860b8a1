/*
 * Checked exception that carries the name of a station that could not be found.
 */
package com.cymelia.presentation.periodicita.listeners;

public class StationNotFoundException extends Exception {
	private String stationName;
	
	public StationNotFoundException(String stationName) {
		this.stationName = stationName;
	}
	
	public String getStationName() {
		return stationName;
	}
}
