/*
 * Forwards Enter pressed in the dialog's input field to ConfirmDialog.onEnter, which confirms as
 * the OK button does.
 */
package com.cymelia.fondamentali.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnterListener implements ActionListener
{
    final ConfirmDialog dialog;

    EnterListener(ConfirmDialog d) {
        dialog = d;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.onEnter(evt);
    }
}
