/*
 * Forwards each toggle of the SecOra box to the dialog, which turns reduced performance off when
 * it is selected.
 */
package com.cymelia.consist;

class SecOraListener implements java.awt.event.ActionListener {

    private final DistributedLengtheningDialog dialog;

    SecOraListener(DistributedLengtheningDialog distributedLengtheningDialog) {
        this.dialog = distributedLengtheningDialog;
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        dialog.onSecOraToggled(evt);
    }
}
