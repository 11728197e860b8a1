package com.cyrilia.keygensh;

/**
 * Thrown when a request needs the license key and none is set.
 */
public class NoAuthKeyException extends Exception {

    /**
     * This is a checked exception, so callers must catch or declare it.
     */
    public NoAuthKeyException(String message) {
        super(message);
    }
}
