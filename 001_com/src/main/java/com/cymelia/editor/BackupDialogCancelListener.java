/*
 * Connects the backup dialog's Cancel button to onCancel. That calls close, which saves the window
 * placement, disposes the dialog and reloads the scenario list.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BackupDialogCancelListener
        implements ActionListener {
    final BackupScenarioDialog dialog;

    BackupDialogCancelListener(BackupScenarioDialog backupScenarioDialog) {
        this.dialog = backupScenarioDialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.dialog.onCancel(e);
    }
}
