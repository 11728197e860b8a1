/*
 * Relays the window-closing event to BackupDatabaseDialog.onWindowClosing, which re-enables the
 * parent and saves settings before disposal.
 */
package com.cymelia.main;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class BackupWindowListener extends WindowAdapter {

    final BackupDatabaseDialog frame;

    BackupWindowListener(BackupDatabaseDialog bdd) {
        frame = bdd;
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        frame.onWindowClosing(evt);
    }
}
