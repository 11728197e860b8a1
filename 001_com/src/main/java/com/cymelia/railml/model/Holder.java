/*
 * Wraps a single Workbook2, which is created empty when the Holder is constructed.
 */
package com.cymelia.railml.model;

public class Holder {

	public Workbook2 workbook;
	
	public Holder() {
		workbook = new Workbook2();
	}
	
}
