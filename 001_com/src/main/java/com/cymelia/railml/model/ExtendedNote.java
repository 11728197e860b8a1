/*
 * Note with one extra string field; the constructor only calls Note's default constructor.
 */
package com.cymelia.railml.model;

public class ExtendedNote extends Note {
	
	public String extra;
	
	public ExtendedNote() {
		super();
	}
	
}
