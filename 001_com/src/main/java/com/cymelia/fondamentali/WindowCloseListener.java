package com.cymelia.fondamentali;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards its dialog's window-closing event to handleWindowClosing, so the placement is saved
 * before the dialog is disposed.
 */
class WindowCloseListener extends WindowAdapter {

    final SimpleRtfEditDialog dialog;

    WindowCloseListener(SimpleRtfEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        dialog.handleWindowClosing(e);
    }

}
