/*
 * Swing action that ignores its event and calls delete(true) on the prm field of the SchemaLinee
 * given to the constructor.
 */
package com.cymelia.schemaLinee;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SchemaLineeClosure26 extends AbstractAction {
    final SchemaLinee schemaLinee;

    SchemaLineeClosure26(SchemaLinee schemaLinee) {
        this.schemaLinee = schemaLinee;
    }

    public void actionPerformed(ActionEvent event) {
        schemaLinee.prm.delete(true);
    }
}
