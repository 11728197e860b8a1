package com.cyrilia.keygensh;

/**
 * Thrown when no machine or dongle id can be determined.
 */
public class NoMachineIdException extends Exception {

    /**
     * This is a checked exception, so callers must catch or declare it.
     */
    public NoMachineIdException(String message) {
        super(message);
    }
}
