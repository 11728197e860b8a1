/*
 * Forwards Yes button actions straight to ConfirmDialog.onOk, recording the OK result without
 * stopping the mouse-moved listener.
 */
package com.cymelia.fondamentali.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class YesListener implements ActionListener {
    final ConfirmDialog dialog;

    YesListener (ConfirmDialog d) {
        dialog = d;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.onOk(evt);
    }
}
