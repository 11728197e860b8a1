package com.cymelia.presentation.periodicita.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action to the dialog, which goes back to the original data.
 */
class UseOriginalListener implements ActionListener {
    final SectionalRunningTimesFrame dialog;

    UseOriginalListener(SectionalRunningTimesFrame dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        dialog.onReloadData(actionEvent);
    }
}
