/*
 * Plain holder of four public strings: id, label, value and note.
 */
package com.cymelia.railml.model;

public class Item {

	public String id;
	public String label;
	public String value;
	public String note;
	
}
