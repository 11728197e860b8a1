/*
 * Connects clicks on the version history box to onVersionChanged, which shows a warning when the
 * box is switched on.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BackupDialogVersionListener
        implements ActionListener {
    final BackupScenarioDialog dialog;

    BackupDialogVersionListener(BackupScenarioDialog backupScenarioDialog) {
        this.dialog = backupScenarioDialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.dialog.onVersionChanged(e);
    }
}
