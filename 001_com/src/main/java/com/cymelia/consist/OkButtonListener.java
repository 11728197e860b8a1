/*
 * Forwards the OK button's event to the dialog's onOk, which saves and disposes only when both
 * checked numbers parse.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkButtonListener implements ActionListener {

    private final DistributedLengtheningDialog dialog;

    OkButtonListener(DistributedLengtheningDialog distributedLengtheningDialog) {
        this.dialog = distributedLengtheningDialog;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.onOk(evt);
    }
}
