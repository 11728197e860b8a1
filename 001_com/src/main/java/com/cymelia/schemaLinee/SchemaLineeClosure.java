/*
 * Forwards window focus loss to formWindowLostFocus on the SchemaLinee given to the constructor;
 * gaining focus does nothing here.
 */
package com.cymelia.schemaLinee;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class SchemaLineeClosure implements WindowFocusListener {
    final SchemaLinee schemaLinee;

    SchemaLineeClosure(SchemaLinee schemaLinee) {
        this.schemaLinee = schemaLinee;
    }

    public void windowGainedFocus(WindowEvent event) {
    }

    public void windowLostFocus(WindowEvent event) {
        schemaLinee.formWindowLostFocus(event);
    }
}
