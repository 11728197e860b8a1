/*
 * Holds first name, last name and title strings, all starting null.
 */
package com.cymelia.railml.model2;

public class Name {
	public String firstName = null;
	public String lastName = null;
	public String title = null;
}
