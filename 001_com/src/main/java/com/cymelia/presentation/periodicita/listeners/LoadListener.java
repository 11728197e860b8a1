package com.cymelia.presentation.periodicita.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards a change of the load filter to the dialog.
 */
class LoadListener implements ActionListener {
    final SectionalRunningTimesFrame dialog;

    LoadListener(SectionalRunningTimesFrame dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // The dialog's onLoadChanged does all the work; this listener holds no state of its own.
        dialog.onLoadChanged(actionEvent);
    }
}
