package com.cymelia.ritardisecondari;

/**
 * Failure of the secondary-delay calculation, carrying the code of the step that failed.
 */
public class RitardiSecondariException extends Exception {

    private final RitardiSecondariExceptionCode codice;

    public RitardiSecondariException(RitardiSecondariExceptionCode codice) {
        // No message or cause is passed on; the failed step is known only through getCodice.
        this.codice = codice;
    }

    public RitardiSecondariExceptionCode getCodice() {
        return codice;
    }
}
