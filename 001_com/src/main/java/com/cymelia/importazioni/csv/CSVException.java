/*
 * Checked exception holding an integer error code and an optional description, null unless
 * supplied.
 */
package com.cymelia.importazioni.csv;

public class CSVException extends Exception {

	int error;
	String description = null;
	
	CSVException(int error){
		this.error=error;
	}
	
	CSVException(int error,String description){
		this.error=error;
		this.description=description;
	}
}
