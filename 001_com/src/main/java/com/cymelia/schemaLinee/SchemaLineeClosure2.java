/*
 * Reacts only to window closing, passing the event to formWindowClosing on the held SchemaLinee;
 * other window events keep WindowAdapter's empty defaults.
 */
package com.cymelia.schemaLinee;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SchemaLineeClosure2 extends WindowAdapter {
    final SchemaLinee schemaLinee;

    SchemaLineeClosure2(SchemaLinee schemaLinee) {
        this.schemaLinee = schemaLinee;
    }

    public void windowClosing(WindowEvent event) {
        schemaLinee.formWindowClosing(event);
    }
}
