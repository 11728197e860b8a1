/*
 * Forwards each action event unchanged to the held RestoreDatabaseDialog's chooseBackupFile
 * method; it keeps no state beyond that reference.
 */
package com.cymelia.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RestoreBackupFileListener implements ActionListener {

    final RestoreDatabaseDialog dialog;

    RestoreBackupFileListener(RestoreDatabaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.chooseBackupFile(evt);
    }
}
