/*
 * Holds street and city strings and a recipient Name created with each Address.
 */
package com.cymelia.railml.model2;

public class Address {
	public String street = null;
	public String city = null;
	public Name recipient = new Name();
}
