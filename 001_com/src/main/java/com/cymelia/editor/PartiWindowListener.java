/*
 * Forwards the window-closing event to onWindowClosing of the PartiComposizioneFrame given at
 * construction; other window events are ignored.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PartiWindowListener extends WindowAdapter {

    final PartiComposizioneFrame owner;

    PartiWindowListener(PartiComposizioneFrame owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        owner.onWindowClosing(e);
    }
}
