/*
 * Checked exception raised when imported train data fails validation.
 */
package com.cyrilia.microaggr.importUtils.fromTrenissimo;

public class TrenissimoParserException extends Exception {

    public TrenissimoParserException() {
    }

    public TrenissimoParserException(String message) {
        super(message);
    }
}
