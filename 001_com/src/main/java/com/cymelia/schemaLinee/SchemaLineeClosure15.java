/*
 * Forwards each item state change, selection and deselection alike, to
 * jCheckBoxSnapItemStateChanged on the SchemaLinee given to the constructor.
 */
package com.cymelia.schemaLinee;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SchemaLineeClosure15 implements ItemListener {
    final SchemaLinee schemaLinee;

    SchemaLineeClosure15(SchemaLinee schemaLinee) {
        this.schemaLinee = schemaLinee;
    }

    public void itemStateChanged(ItemEvent event) {
        schemaLinee.jCheckBoxSnapItemStateChanged(event);
    }
}
