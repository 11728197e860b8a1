/*
 * Top-level container tying together an Index, a list of Cell2, records keyed by id, named sets of
 * strings and a set of Header; every container starts empty and version starts null.
 */
package com.cymelia.railml.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class Workbook2 {

	public Index operatingPeriods;
	public String version;
	public LinkedList<Cell2> timetablePeriods;
	public Map<String,Record> trainsById;
	public Map<String,Set<String>> trainGroups;
	public Set<Header> connections;
	
	public Workbook2() {
		operatingPeriods = new Index();
		timetablePeriods = new LinkedList<Cell2>();
		trainsById = new HashMap<String,Record>();
		trainGroups = new HashMap<String,Set<String>>();
		connections = new HashSet<Header>();
	}
	
}
