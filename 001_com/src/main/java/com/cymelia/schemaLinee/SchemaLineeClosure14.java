/*
 * Forwards each action event, unchanged, to jButtonAddStationActionPerformed on the SchemaLinee
 * held in the final field the constructor sets.
 */
package com.cymelia.schemaLinee;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SchemaLineeClosure14 implements ActionListener {
    final SchemaLinee schemaLinee;

    SchemaLineeClosure14(SchemaLinee schemaLinee) {
        this.schemaLinee = schemaLinee;
    }

    public void actionPerformed(ActionEvent event) {
        schemaLinee.jButtonAddStationActionPerformed(event);
    }
}
