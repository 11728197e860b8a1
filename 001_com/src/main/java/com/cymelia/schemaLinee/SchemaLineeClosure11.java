/*
 * Forwards each action event, unchanged, to jButtonAddLabelActionPerformed on the SchemaLinee held
 * in the final field the constructor sets.
 */
package com.cymelia.schemaLinee;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SchemaLineeClosure11 implements ActionListener {
    final SchemaLinee schemaLinee;

    SchemaLineeClosure11(SchemaLinee schemaLinee) {
        this.schemaLinee = schemaLinee;
    }

    public void actionPerformed(ActionEvent event) {
        schemaLinee.jButtonAddLabelActionPerformed(event);
    }
}
