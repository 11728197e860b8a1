/*
 * Forwards action events to RotabiliDialog.onCancella; the dialog attaches it to jButtonCancella
 * to remove the rotabili in the selected rows.
 */
package com.cymelia.editor;

class RotabiliCancellaListener implements java.awt.event.ActionListener {
    final RotabiliDialog dialog;

    RotabiliCancellaListener(RotabiliDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(java.awt.event.ActionEvent evt) {
        dialog.onCancella(evt);
    }
}
