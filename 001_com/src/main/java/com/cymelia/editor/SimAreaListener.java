package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the area checkbox event to the dialog.
 */
class SimAreaListener implements ActionListener {
    final CreaCorridoioDialog dialog;
    SimAreaListener(CreaCorridoioDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.onSimAreaToggled(evt);
    }
}
