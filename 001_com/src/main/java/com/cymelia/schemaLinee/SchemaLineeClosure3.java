/*
 * Forwards each action event, unchanged, to jButtonNewActionPerformed on the SchemaLinee held in
 * the final field the constructor sets.
 */
package com.cymelia.schemaLinee;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SchemaLineeClosure3 implements ActionListener {
    final SchemaLinee schemaLinee;

    SchemaLineeClosure3(SchemaLinee schemaLinee) {
        this.schemaLinee = schemaLinee;
    }

    public void actionPerformed(ActionEvent event) {
        schemaLinee.jButtonNewActionPerformed(event);
    }
}
