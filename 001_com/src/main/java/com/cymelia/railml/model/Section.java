/*
 * Holds six descriptive strings plus lists of Pair and Item objects, both lists created empty at
 * construction.
 */
package com.cymelia.railml.model;

import java.util.LinkedList;

public class Section {

	public String name;
	public String description;
	public String kind;
	public String owner;
	public String status;
	public String notes;
	
	public LinkedList<Pair> pairs;
	public LinkedList<Item> items;
	
	public Section() {
		pairs = new LinkedList<Pair>();
		items = new LinkedList<Item>();
	}

}
