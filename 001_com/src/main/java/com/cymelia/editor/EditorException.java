/*
 * Checked exception keeping its own message field, which getMessage returns.
 */
package com.cymelia.editor;

class EditorException extends Exception {
	private String message;


	public EditorException(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
