/*
 * Forwards the window-closing event to the target editor's onWindowClosing; the other window
 * events keep WindowAdapter's empty handlers.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ArchiEditorWindowListener extends WindowAdapter {
    final ArchiEditor target;

    ArchiEditorWindowListener(ArchiEditor target) {
        this.target = target;
    }

    @Override
    public void windowClosing(WindowEvent ev) {
        target.onWindowClosing(ev);
    }
}
