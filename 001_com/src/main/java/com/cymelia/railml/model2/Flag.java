/*
 * Holds one string value, starting null.
 */
package com.cymelia.railml.model2;

public class Flag {
	public String value = null;
}
