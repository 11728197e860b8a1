/*
 * Plain holder of four public strings: row, column, value and format.
 */
package com.cymelia.railml.model;

public class Cell2 {
	
	public String row;
	public String column;
	public String value;
	public String format;
	
}
