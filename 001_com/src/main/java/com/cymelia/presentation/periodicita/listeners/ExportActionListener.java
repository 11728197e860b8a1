/*
 * Forwards every action event it receives, unchanged, to the frame's onExportClick handler, so the
 * frame alone decides what the control does.
 */
package com.cymelia.presentation.periodicita.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportActionListener implements ActionListener {
    final SectionalRunningTimesFrame dialog;

    ExportActionListener(SectionalRunningTimesFrame dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        dialog.onExportClick(actionEvent);
    }
}
