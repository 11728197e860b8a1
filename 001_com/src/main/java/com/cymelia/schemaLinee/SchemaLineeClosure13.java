/*
 * Forwards each action event, unchanged, to jButtonSelezionaTutteLeLocalitaActionPerformed on the
 * SchemaLinee held in the final field the constructor sets.
 */
package com.cymelia.schemaLinee;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SchemaLineeClosure13 implements ActionListener {
    final SchemaLinee schemaLinee;

    SchemaLineeClosure13(SchemaLinee schemaLinee) {
        this.schemaLinee = schemaLinee;
    }

    public void actionPerformed(ActionEvent event) {
        schemaLinee.jButtonSelezionaTutteLeLocalitaActionPerformed(event);
    }
}
