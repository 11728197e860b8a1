/*
 * Forwards each item state change, selection and deselection alike, to
 * jCheckBoxMostraFermateItemStateChanged on the SchemaLinee given to the constructor.
 */
package com.cymelia.schemaLinee;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SchemaLineeClosure18 implements ItemListener {
    final SchemaLinee schemaLinee;

    SchemaLineeClosure18(SchemaLinee schemaLinee) {
        this.schemaLinee = schemaLinee;
    }

    public void itemStateChanged(ItemEvent event) {
        schemaLinee.jCheckBoxMostraFermateItemStateChanged(event);
    }
}
