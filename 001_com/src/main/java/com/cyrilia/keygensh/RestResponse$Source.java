/*
 * Holds the about value of an error's source.
 */
package com.cyrilia.keygensh;

public class RestResponse$Source {
	private String about;

	public String getAbout() {
		return about;
	}	
}
