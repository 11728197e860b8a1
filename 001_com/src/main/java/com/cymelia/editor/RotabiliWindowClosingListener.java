/*
 * Routes the window-closing event to RotabiliDialog.onWindowClosing, because the dialog sets
 * DO_NOTHING_ON_CLOSE and closes itself through close().
 */
package com.cymelia.editor;

class RotabiliWindowClosingListener extends java.awt.event.WindowAdapter {
    final RotabiliDialog dialog;

    RotabiliWindowClosingListener(RotabiliDialog dialog) {
        super();
        this.dialog = dialog;
    }

    public void windowClosing(java.awt.event.WindowEvent evt) {
        dialog.onWindowClosing(evt);
    }
}
