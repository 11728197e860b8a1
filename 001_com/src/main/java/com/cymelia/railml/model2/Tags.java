/*
 * Holds a name and a list of string values, created empty.
 */
package com.cymelia.railml.model2;

import java.util.LinkedList;

public class Tags {
	public String name = null;
	public LinkedList<String> values = new LinkedList<String>();
}
