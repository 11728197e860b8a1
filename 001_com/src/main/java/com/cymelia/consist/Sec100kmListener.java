/*
 * Forwards each toggle of the Sec100km box to the dialog, which turns reduced performance off when
 * the box is selected and refreshes the fields.
 */
package com.cymelia.consist;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Sec100kmListener implements ActionListener {

    private final DistributedLengtheningDialog dialog;

    Sec100kmListener(DistributedLengtheningDialog distributedLengtheningDialog) {
        this.dialog = distributedLengtheningDialog;
    }

    public void actionPerformed(ActionEvent evt) {
        dialog.onSec100kmToggled(evt);
    }
}
