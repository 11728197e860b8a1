/*
 * Swing action that ignores its event and calls escape on the prm field of the SchemaLinee given
 * to the constructor.
 */
package com.cymelia.schemaLinee;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SchemaLineeClosure27 extends AbstractAction {
    final SchemaLinee schemaLinee;

    SchemaLineeClosure27(SchemaLinee schemaLinee) {
        this.schemaLinee = schemaLinee;
    }

    public void actionPerformed(ActionEvent event) {
        schemaLinee.prm.escape();
    }
}
