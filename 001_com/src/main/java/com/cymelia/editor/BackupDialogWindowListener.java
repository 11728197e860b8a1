/*
 * Sends the window close button to onWindowClosing. Closing the window this way therefore runs
 * close, just as Cancel does.
 */
package com.cymelia.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class BackupDialogWindowListener
        extends WindowAdapter {
    final BackupScenarioDialog dialog;

    BackupDialogWindowListener(BackupScenarioDialog backupScenarioDialog) {
        this.dialog = backupScenarioDialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.dialog.onWindowClosing(e);
    }
}
