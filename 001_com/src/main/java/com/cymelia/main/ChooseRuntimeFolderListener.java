/*
 * Forwards action events from the runtime folder Select button to chooseRuntimeFolder, which opens
 * a directory-only chooser for pg_dump's folder.
 */
package com.cymelia.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChooseRuntimeFolderListener implements ActionListener {

    final BackupDatabaseDialog dialog;

    ChooseRuntimeFolderListener(BackupDatabaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.chooseRuntimeFolder(evt);
    }
    
}
