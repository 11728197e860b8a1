package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the single-train radio button event to the dialog.
 */
class TrenoSingoloListener implements ActionListener {
    final CreaCorridoioDialog dialog;
    TrenoSingoloListener(CreaCorridoioDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.onTrenoSingoloSelected(evt);
    }
}
