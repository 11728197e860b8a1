/*
 * Routes the dialog's window-closing event to AngleDialog.onClose, which saves the window
 * placement before disposing.
 */
package com.cymelia.fondamentali;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter {

    final AngleDialog dialog;

    DialogCloseListener(AngleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent ev) {
        dialog.onClose(ev);
    }
}
