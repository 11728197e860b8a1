/*
 * Forwards each change event, unchanged, to jSpinner2StateChanged on the SchemaLinee held in the
 * final field the constructor sets.
 */
package com.cymelia.schemaLinee;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SchemaLineeClosure19 implements ChangeListener {
    final SchemaLinee schemaLinee;

    SchemaLineeClosure19(SchemaLinee schemaLinee) {
        this.schemaLinee = schemaLinee;
    }

    public void stateChanged(ChangeEvent event) {
        schemaLinee.jSpinner2StateChanged(event);
    }
}
