/*
 * Holds one text string; the copy constructor copies it from another Label2.
 */
package com.cymelia.railml.model;

public class Label2 {

	public String text;
	
	public Label2() {}
	
	public Label2(Label2 l) {
		text = l.text;
	}
	
}
