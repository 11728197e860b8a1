package com.cymelia.railml.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class Workbook2 {

	public Index index;
	public String name;
	public LinkedList<Cell2> cells;
	public Map<String,Record> records;
	public Map<String,Set<String>> lookups;
	/**
	 * Hash set, so two headers count as the same only if they are the same object.
	 */
	public Set<Header> headers;
	
	/**
	 * Every collection starts empty, so none of them is ever null on a new workbook.
	 */
	public Workbook2() {
		index = new Index();
		cells = new LinkedList<Cell2>();
		records = new HashMap<String,Record>();
		lookups = new HashMap<String,Set<String>>();
		headers = new HashSet<Header>();
	}
	
}
