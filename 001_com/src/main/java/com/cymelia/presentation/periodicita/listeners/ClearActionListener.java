/*
 * Forwards every action event it receives, unchanged, to the frame's onRerouteClick handler, so
 * the frame holds all the behaviour behind the control.
 */
package com.cymelia.presentation.periodicita.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearActionListener implements ActionListener {
    final SectionalRunningTimesFrame dialog;

    ClearActionListener(SectionalRunningTimesFrame dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        dialog.onRerouteClick(actionEvent);
    }
}
