/*
 * Forwards Backup button events to BackupDatabaseDialog.runBackup, which validates paths, locates
 * pg_dump and starts the worker.
 */
package com.cymelia.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RunBackupListener implements ActionListener {

    final BackupDatabaseDialog frame;

    RunBackupListener(BackupDatabaseDialog bdd) {
        this.frame = bdd;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        frame.runBackup(evt);
    }
}
