/*
 * Forwards action events to RotabiliDialog.onDuplica; attached to jButtonDuplica, it makes one
 * numbered copy of the selected rotabile.
 */
package com.cymelia.editor;

class RotabiliDuplicaListener implements java.awt.event.ActionListener {
    final RotabiliDialog dialog;

    RotabiliDuplicaListener(RotabiliDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        dialog.onDuplica(evt);
    }
}
