package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the cancel button event to the dialog.
 */
class AnnullaListener implements ActionListener {
    final CreaCorridoioDialog dialog;
    AnnullaListener(CreaCorridoioDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.onAnnulla(evt);
    }
}
