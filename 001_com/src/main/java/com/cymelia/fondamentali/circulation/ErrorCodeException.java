/*
 * Wraps an ErrorCode in an exception so handlers can read it back through getCodice.
 */
package com.cymelia.fondamentali.circulation;

public class ErrorCodeException extends Cell2Exception {

    private ErrorCode codice;

    public ErrorCodeException ( ErrorCode codice ) {
        this.codice= codice;
    }

    public ErrorCode getCodice() {
        return codice;
    }
}
