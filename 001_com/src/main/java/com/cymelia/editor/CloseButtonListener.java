/*
 * Passes the cancel button's action to TdsMinimiDialog.closeFromButton, which saves the window's
 * state and then disposes the dialog.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener per close da bottone
 *
 */
class CloseButtonListener implements ActionListener {

    final TdsMinimiDialog f;

    CloseButtonListener(TdsMinimiDialog f) {
        this.f = f;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        f.closeFromButton(ev);
    }
}
