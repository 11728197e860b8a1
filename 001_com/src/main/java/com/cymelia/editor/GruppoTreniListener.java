package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the train-group radio button event to the dialog.
 */
class GruppoTreniListener implements ActionListener {
    final CreaCorridoioDialog dialog;
    GruppoTreniListener(CreaCorridoioDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.onGruppoSelected(evt);
    }
}
