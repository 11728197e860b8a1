/*
 * Unchecked exception with an optional message; the no-argument constructor leaves the message
 * null.
 */
package com.cymelia.strutture;

public class ConversioneTipoDiLocalitaException
extends RuntimeException {
    public ConversioneTipoDiLocalitaException(String string) {
        super(string);
    }

    public ConversioneTipoDiLocalitaException() {
    }
}
