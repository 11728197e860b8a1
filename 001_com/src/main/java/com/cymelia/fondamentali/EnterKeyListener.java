/*
 * Passes every key press in the angle field to AngleDialog.onEnterKey, which acts only on Enter.
 */
package com.cymelia.fondamentali;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyListener extends KeyAdapter {

    final AngleDialog dialog;

    EnterKeyListener(AngleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(KeyEvent ev) {
        dialog.onEnterKey(ev);
    }
}
