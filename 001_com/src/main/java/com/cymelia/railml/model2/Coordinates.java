/*
 * Holds latitude, longitude and altitude as strings, all starting null.
 */
package com.cymelia.railml.model2;

public class Coordinates {
	public String latitude = null;
	public String longitude = null;
	public String altitude = null;
}
