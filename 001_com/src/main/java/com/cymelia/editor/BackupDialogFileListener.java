/*
 * Connects the file button to onChooseFile, which opens a chooser and writes the picked file's
 * absolute path into the path field.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BackupDialogFileListener
        implements ActionListener {
    final BackupScenarioDialog dialog;

    BackupDialogFileListener(BackupScenarioDialog backupScenarioDialog) {
        this.dialog = backupScenarioDialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.dialog.onChooseFile(e);
    }
}
