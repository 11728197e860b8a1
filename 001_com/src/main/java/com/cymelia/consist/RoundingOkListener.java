/*
 * Forwards the OK button's event to the rounding dialog's onConfirm, which closes it only for a
 * valid integer step.
 */
package com.cymelia.consist;

class RoundingOkListener implements java.awt.event.ActionListener {

    private final RoundingDialog dialog;

    RoundingOkListener(RoundingDialog roundingDialog) {
        this.dialog = roundingDialog;
    }

    @Override
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        dialog.onConfirm(evt);
    }
}
