package com.cymelia.presentation.periodicita.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards a change of the gauge filter to the dialog.
 */
class GaugeListener implements ActionListener {
    final SectionalRunningTimesFrame dialog;

    GaugeListener(SectionalRunningTimesFrame dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // The dialog's onGaugeChanged does all the work; this listener holds no state of its own.
        dialog.onGaugeChanged(actionEvent);
    }
}
