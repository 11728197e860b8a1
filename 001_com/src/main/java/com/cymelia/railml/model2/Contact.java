/*
 * Holds phone, email, fax and website strings, all starting null.
 */
package com.cymelia.railml.model2;

public class Contact {
	public String phone = null;
	public String email = null;
	public String fax = null;
	public String website = null;
}
