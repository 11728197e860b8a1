/*
 * Forwards the window-closing event to onWindowClosing of the GestoriFrame given at construction;
 * all other window events are ignored.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class GestoriWindowListener extends WindowAdapter {

    final GestoriFrame owner;

    GestoriWindowListener(GestoriFrame owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onWindowClosing(e);
    }
}
