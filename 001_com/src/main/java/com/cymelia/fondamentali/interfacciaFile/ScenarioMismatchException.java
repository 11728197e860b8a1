/*
 * Checked exception with the four usual Exception constructors, carrying an optional message and
 * cause and no state of its own.
 */
package com.cymelia.fondamentali.interfacciaFile;

public class ScenarioMismatchException extends Exception {

    public ScenarioMismatchException() {
    }

    public ScenarioMismatchException(String message) {
        super(message);
    }

    public ScenarioMismatchException(String message, Throwable cause) {
        super(message, cause);
    }

    public ScenarioMismatchException(Throwable cause) {
        super(cause);
    }

}
