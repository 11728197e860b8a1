/*
 * Forwards each action event, unchanged, to jButtonOpenActionPerformed on the SchemaLinee held in
 * the final field the constructor sets.
 */
package com.cymelia.schemaLinee;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SchemaLineeClosure4 implements ActionListener {
    final SchemaLinee schemaLinee;

    SchemaLineeClosure4(SchemaLinee schemaLinee) {
        this.schemaLinee = schemaLinee;
    }

    public void actionPerformed(ActionEvent event) {
        schemaLinee.jButtonOpenActionPerformed(event);
    }
}
