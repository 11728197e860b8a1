/*
 * Checked exception for invalid operations on the model objects.
 */
package com.cyrilia.microaggr.model;

public class MicroAggrModelException extends Exception {

    public MicroAggrModelException() {
    }

    public MicroAggrModelException(String message) {
        super(message);
    }

}
