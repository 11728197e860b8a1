package com.cymelia.importazioni.NetworkRail;

/**
 * Unchecked, so it can be thrown from the import code without declaring it.
 */
class AutoImportException extends RuntimeException {

	public AutoImportException(String message) {
		super(message);
	}

	public AutoImportException(String message, Throwable cause) {
		super(message, cause);
	}
}
