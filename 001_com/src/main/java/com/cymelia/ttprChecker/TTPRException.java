/*
 * Checked exception carrying only a message; serialize failures arrive through it.
 */
package com.cymelia.ttprChecker;

class TTPRException extends Exception {
    public TTPRException(String message) {
        super(message);
    }
}
