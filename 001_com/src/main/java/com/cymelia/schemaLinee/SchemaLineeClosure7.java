/*
 * Forwards each action event, unchanged, to jButtonExportActionPerformed on the SchemaLinee held
 * in the final field the constructor sets.
 */
package com.cymelia.schemaLinee;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SchemaLineeClosure7 implements ActionListener {
    final SchemaLinee schemaLinee;

    SchemaLineeClosure7(SchemaLinee schemaLinee) {
        this.schemaLinee = schemaLinee;
    }

    public void actionPerformed(ActionEvent event) {
        schemaLinee.jButtonExportActionPerformed(event);
    }
}
