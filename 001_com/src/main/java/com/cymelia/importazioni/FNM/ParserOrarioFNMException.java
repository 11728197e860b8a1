/*
 * Unchecked exception type for this importer, with the four standard RuntimeException
 * constructors.
 */
package com.cymelia.importazioni.FNM;

public class ParserOrarioFNMException extends RuntimeException {

	public ParserOrarioFNMException() {
		super();
	}

	public ParserOrarioFNMException(String message) {
		super(message);
	}

	public ParserOrarioFNMException(String message, Throwable cause) {
		super(message, cause);
	}

	public ParserOrarioFNMException(Throwable cause) {
		super(cause);
	}
}
