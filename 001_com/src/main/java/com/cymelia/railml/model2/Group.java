/*
 * Holds a name and a list of Member objects, created empty.
 */
package com.cymelia.railml.model2;

import java.util.LinkedList;

public class Group {
	public String name = null;
	public LinkedList<Member> members = new LinkedList<Member>();
}
