package com.cymelia.fondamentali.interfacciaFile;

/**
 * Error reading or writing a circulation file.
 */
public class InterfacciaFileException extends Exception {

    /**
     * Only a message is kept; no cause is attached.
     */
    public InterfacciaFileException(String message) {
        super(message);
    }
}
