package com.cymelia.presentation.periodicita.listeners;

/**
 * Carries an error message code instead of message text; no message is passed to Exception, so
 * getMessage stays null.
 */
class DatabaseException extends Exception {
    private String errorMessageCode;

    DatabaseException(String errorMessageCode) {
        this.errorMessageCode = errorMessageCode;
    }

    String getErrorMessageCode() {
        return errorMessageCode;
    }
}
