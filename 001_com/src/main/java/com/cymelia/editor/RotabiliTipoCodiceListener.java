/*
 * Forwards the code-type combo box's action events to RotabiliDialog.onTipoCodiceChanged, which
 * ignores them until the dialog's constructor has finished.
 */
package com.cymelia.editor;

class RotabiliTipoCodiceListener implements java.awt.event.ActionListener {
    final RotabiliDialog dialog;

    RotabiliTipoCodiceListener(RotabiliDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        dialog.onTipoCodiceChanged(evt);
    }
}
