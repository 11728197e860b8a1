package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the create button event to the dialog, which validates the input.
 */
class CreaCorridoioListener implements ActionListener {
    final CreaCorridoioDialog dialog;
    CreaCorridoioListener(CreaCorridoioDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.onCrea(evt);
    }
}
