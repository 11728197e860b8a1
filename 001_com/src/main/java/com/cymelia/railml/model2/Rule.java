/*
 * Holds a criteria Coordinates object, an expression, and an enabled flag defaulting to true.
 */
package com.cymelia.railml.model2;

public class Rule {
	public Coordinates criteria = new Coordinates();
	public boolean enabled = true;
	public String expression; 
}
