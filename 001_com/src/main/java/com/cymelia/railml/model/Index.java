package com.cymelia.railml.model;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class Index {
	
	public Map<String,Section> sections;
	public LinkedList<Range2> ranges;
	
	/**
	 * Both collections start empty, never null.
	 */
	public Index() {
		sections = new HashMap<String,Section>();
		ranges = new LinkedList<Range2>();
	}
	
}
