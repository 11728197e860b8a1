/*
 * Swing action that ignores its event and calls ctrlUp on the prm field of the SchemaLinee given
 * to the constructor.
 */
package com.cymelia.schemaLinee;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SchemaLineeClosure25 extends AbstractAction {
    final SchemaLinee schemaLinee;

    SchemaLineeClosure25(SchemaLinee schemaLinee) {
        this.schemaLinee = schemaLinee;
    }

    public void actionPerformed(ActionEvent event) {
        schemaLinee.prm.ctrlUp();
    }
}
