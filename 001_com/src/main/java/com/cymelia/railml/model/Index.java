/*
 * Holds Section objects keyed by string and an ordered list of Range2 entries, both created empty
 * so callers can add to them directly.
 */
package com.cymelia.railml.model;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class Index {
	
	public Map<String,Section> services;
	public LinkedList<Range2> holidays;
	
	public Index() {
		services = new HashMap<String,Section>();
		holidays = new LinkedList<Range2>();
	}
	
}
