/*
 * Forwards action events to RotabiliDialog.onCopyN; attached to jButtonCopyN, it starts the prompt
 * asking how many copies to make.
 */
package com.cymelia.editor;

class RotabiliCopyNListener implements java.awt.event.ActionListener {
    final RotabiliDialog dialog;

    RotabiliCopyNListener(RotabiliDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        dialog.onCopyN(evt);
    }
}
