/*
 * Holds one text string; the copy constructor copies it from another Note.
 */
package com.cymelia.railml.model;

public class Note {
	
	public String text;
	
	public Note() {}
	
	public Note(Note n) {
		text = n.text;
	}
	
}
