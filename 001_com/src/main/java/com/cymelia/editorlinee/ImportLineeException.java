package com.cymelia.editorlinee;

/**
 * Raised when a line file cannot be imported; the message lists the errors found.
 */
class ImportLineeException extends Exception {
    /**
     * The message is passed on unchanged and is read back with getMessage.
     */
    ImportLineeException(String message) {
        super(message);
    }
}
