/*
 * Reacts only to key release, passing the event to placeHolderTextFieldSnapKeyReleased on the held
 * SchemaLinee; key presses and typed keys are ignored.
 */
package com.cymelia.schemaLinee;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SchemaLineeClosure20 extends KeyAdapter {
    final SchemaLinee schemaLinee;

    SchemaLineeClosure20(SchemaLinee schemaLinee) {
        this.schemaLinee = schemaLinee;
    }

    public void keyReleased(KeyEvent event) {
        schemaLinee.placeHolderTextFieldSnapKeyReleased(event);
    }
}
