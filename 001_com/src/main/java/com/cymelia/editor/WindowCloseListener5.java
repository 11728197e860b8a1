/*
 * Passes the dialog's window-closing event to onWindowClosing, so closing the window runs close()
 * and its cleanup.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener5 extends WindowAdapter {
    final TrainMergeDialog dialog;

    WindowCloseListener5(TrainMergeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        dialog.onWindowClosing(evt);
    }
}
