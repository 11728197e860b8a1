/*
 * Forwards each Cancel button action to the owning ConfirmDialog's onCancel, which records the
 * cancel result and disposes the dialog.
 */
package com.cymelia.fondamentali.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener {
    final ConfirmDialog dialog;

    CancelListener (ConfirmDialog d) {
        dialog = d;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.onCancel(evt);
    }
}
