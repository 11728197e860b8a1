package com.cymelia.presentation.periodicita.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards a change of the speed filter to the dialog.
 */
class SpeedListener implements ActionListener {
    final SectionalRunningTimesFrame dialog;

    SpeedListener(SectionalRunningTimesFrame dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // The dialog's onSpeedChanged does all the work; this listener holds no state of its own.
        dialog.onSpeedChanged(actionEvent);
    }
}
