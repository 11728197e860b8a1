/*
 * Forwards action events from the backup file Select button to chooseBackupFile, which opens a
 * save chooser for the target.
 */
package com.cymelia.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChooseBackupFileListener implements ActionListener {

    final BackupDatabaseDialog dialog;

    ChooseBackupFileListener(BackupDatabaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.chooseBackupFile(evt);
    }
}
