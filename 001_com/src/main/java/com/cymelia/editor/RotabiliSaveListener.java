/*
 * Forwards action events to RotabiliDialog.onSaveAction; attached to jButtonSalva, it leads to
 * save and its check for incomplete rotabili.
 */
package com.cymelia.editor;

class RotabiliSaveListener implements java.awt.event.ActionListener {
    final RotabiliDialog dialog;

    RotabiliSaveListener(RotabiliDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        dialog.onSaveAction(evt);
    }
}
