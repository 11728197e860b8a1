/*
 * Unchecked exception for failures while importing a CIF file; its four constructors mirror those
 * of RuntimeException, so code that throws it needs no throws clause.
 */
package com.cymelia.importazioni.NetworkRail.CIF;

/**
 * Eccezione per errori nell'importazione di un file CIF.
 */
public class ImportaCIFException extends RuntimeException {

    public ImportaCIFException() {
    }

    public ImportaCIFException(String message) {
        super(message);
    }

    public ImportaCIFException(String message, Throwable cause) {
        super(message, cause);
    }

    public ImportaCIFException(Throwable cause) {
        super(cause);
    }
}
