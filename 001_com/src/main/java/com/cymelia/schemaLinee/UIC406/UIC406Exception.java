/*
 * Checked exception carrying only a message, which is handed unchanged to Exception.
 */
package com.cymelia.schemaLinee.UIC406;

public class UIC406Exception
extends Exception {
    public UIC406Exception(String string) {
        super(string);
    }
}
