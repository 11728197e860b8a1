/*
 * Forwards window-closing events to the frame's onWindowClosing, which saves the table layout and
 * disposes the window.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;

class TipiDiLocalitaWindowListener extends WindowAdapter {

    final TipiDiLocalitaFrame frame;

    TipiDiLocalitaWindowListener(TipiDiLocalitaFrame frame) {
        this.frame = frame;
    }

    @Override
    public void windowClosing(java.awt.event.WindowEvent evt) {
        frame.onWindowClosing(evt);
    }
}
