/*
 * Forwards each action event, unchanged, to jButtonCaricaElencoNodiActionPerformed on the
 * SchemaLinee held in the final field the constructor sets.
 */
package com.cymelia.schemaLinee;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SchemaLineeClosure8 implements ActionListener {
    final SchemaLinee schemaLinee;

    SchemaLineeClosure8(SchemaLinee schemaLinee) {
        this.schemaLinee = schemaLinee;
    }

    public void actionPerformed(ActionEvent event) {
        schemaLinee.jButtonCaricaElencoNodiActionPerformed(event);
    }
}
