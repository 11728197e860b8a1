/*
 * Unchecked exception that carries a message and, optionally, the cause it wraps.
 */
package com.cymelia.importazioni.FNM;

class AutoImportException extends RuntimeException {

	public AutoImportException(String message) {
		super(message);
	}

	public AutoImportException(String message, Throwable cause) {
		super(message, cause);
	}
}
