/*
 * Checked exception for dongle failures, with an optional cause, thrown by Dongle's constructor
 * and getCustomHardwareId.
 */
package com.cyrilia.keygensh;

public class DongleException extends Exception {
    public DongleException(String message) {
        super(message);
    }

    public DongleException(String message, Throwable cause) {
        super(message, cause);
    }

    public DongleException(Throwable cause) {
        super(cause);
    }
}
