/*
 * Key listener that passes each key-release event to the owning UIC405's jTextBufferS2KeyReleased
 * method, ignoring presses and typed keys.
 */
package com.cymelia.schemaLinee.UIC405;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class UIC405Closure4 extends KeyAdapter {

    final UIC405 owner;

    UIC405Closure4(UIC405 uic405) {
        this.owner = uic405;
    }

    @Override
    public void keyReleased(KeyEvent keyevent) {
        this.owner.jTextBufferS2KeyReleased(keyevent);
    }
}
