package com.cymelia.presentation.periodicita.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action to the dialog's search for applicable data.
 */
class SearchListener implements ActionListener {
    final SectionalRunningTimesFrame dialog;

    SearchListener(SectionalRunningTimesFrame dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // The dialog's onSearch does all the work; this listener holds no state of its own.
        dialog.onSearch(actionEvent);
    }
}
