package com.cymelia.schemaLinee.UIC405;

/**
 * Checked exception for section data that cannot be used, such as mixed lines or mixed track
 * types.
 */
public class UIC405Exception extends Exception {

    /**
     * Creates a new instance of <code>UIC405Exception</code> without detail
     * message.
     */
    public UIC405Exception() {
    }

    /**
     * Constructs an instance of <code>UIC405Exception</code> with the specified
     * detail message.
     *
     * @param msg the detail message.
     */
    public UIC405Exception(String msg) {
        super(msg);
    }
}
