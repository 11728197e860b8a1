/*
 * Holds id, role and contact strings, all starting null.
 */
package com.cymelia.railml.model2;

public class Member {
	public String id = null;
	public String role = null;
	public String contact = null;
}
