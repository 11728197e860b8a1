/*
 * Connects the OK button to onOk, which checks the chosen path and then starts the import.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BackupDialogOkListener
        implements ActionListener {
    final BackupScenarioDialog dialog;

    BackupDialogOkListener(BackupScenarioDialog backupScenarioDialog) {
        this.dialog = backupScenarioDialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.dialog.onOk(e);
    }
}
