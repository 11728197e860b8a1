/*
 * Holds the about value of a list response error's source.
 */
package com.cyrilia.keygensh;

public class RestResponseDataArray$Source {
	private String about;

	public String getAbout() {
		return about;
	}	
}
