/*
 * Key listener forwarding only key releases to oraNormaleAddTimeRateJTKeyReleased on the stored
 * UIC406; other key events do nothing.
 */
package com.cymelia.schemaLinee.UIC406;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class UIC406Closure5 extends KeyAdapter {
    final UIC406 uic406;
    
    UIC406Closure5(UIC406 uic) {
        this.uic406 = uic;
    }
    @Override
    public void keyReleased(KeyEvent event) {
        this.uic406.oraNormaleAddTimeRateJTKeyReleased(event);
    }
}
