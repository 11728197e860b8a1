/*
 * Forwards the cancel button's event to the lengthening dialog's onCancel, which marks the dialog
 * as cancelled and disposes it.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelButtonListener implements ActionListener {

    private final DistributedLengtheningDialog dialog;

    CancelButtonListener(DistributedLengtheningDialog distributedLengtheningDialog) {
        this.dialog = distributedLengtheningDialog;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.onCancel(evt);
    }
}
