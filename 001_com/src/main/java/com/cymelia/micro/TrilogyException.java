package com.cymelia.micro;

import java.util.concurrent.CancellationException;

/**
 * Error of the link to Trilogy: starting or stopping the process, its folders, or a calculation.
 */
public class TrilogyException extends Exception {

    public TrilogyException(String message) {
        super(message);
    }

    public TrilogyException(Throwable cause) {
        // A null cause gives a null message; otherwise the cause's message is reused.
        super(cause == null ? null : cause.getMessage(), cause);
    }

    /**
     * True when the calculation was cancelled by the user rather than failed.
     */
    public boolean isCancelled() {
        return getCause() instanceof CancellationException;
    }
}
