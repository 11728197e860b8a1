package com.cymelia.editor;

/**
 * Sends code-type combo changes to the dialog's handler.
 */
class RotabiliTipoCodiceListener implements java.awt.event.ActionListener {
    final RotabiliDialog dialog;

    RotabiliTipoCodiceListener(RotabiliDialog ad) {
        this.dialog = ad;
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        dialog.onTipoCodiceChanged(evt);
    }
}
