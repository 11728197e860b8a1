/*
 * Key listener that passes each key-release event to the owning UIC405's
 * jTextSupplemento1KeyReleased method, ignoring presses and typed keys.
 */
package com.cymelia.schemaLinee.UIC405;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class UIC405Closure6 extends KeyAdapter {

    final UIC405 owner;

    UIC405Closure6(UIC405 uic405) {
        this.owner = uic405;
    }

    @Override
    public void keyReleased(KeyEvent keyevent) {
        this.owner.jTextSupplemento1KeyReleased(keyevent);
    }
}
