package com.cymelia.editorlinee;

/**
 * Raised when the line editor cannot complete a change; the error type gives the message key.
 */
class EditorLineeException extends Exception {
    private final EditorLineeErrorType errorType;

    EditorLineeException(EditorLineeErrorType errorType) {
        // The constant's name becomes the message; the displayed text comes from the key.
        super(errorType.name());
        this.errorType = errorType;
    }

    String getResourceKey() {
        return errorType.getResourceKey();
    }
}
