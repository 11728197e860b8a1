/*
 * Forwards each action event unchanged to the held RestoreDatabaseDialog's chooseRuntimeFolder
 * method; it keeps no state beyond that reference.
 */
package com.cymelia.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RestoreRuntimeFolderListener implements ActionListener {

    final RestoreDatabaseDialog dialog;

    RestoreRuntimeFolderListener(RestoreDatabaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.chooseRuntimeFolder(evt);
    }
}
