/*
 * Holds font name, font size, color and alignment strings, all starting null.
 */
package com.cymelia.railml.model2;

public class Formatting {
	public String fontName = null;
	public String fontSize = null;
	public String color    = null;
	public String alignment = null;
}
