/*
 * Forwards each action event unchanged to the held RestoreDatabaseDialog's runRestore method,
 * adding no checks of its own.
 */
package com.cymelia.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RunRestoreListener implements ActionListener {

    final RestoreDatabaseDialog dialog;

    RunRestoreListener(RestoreDatabaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.runRestore(evt);
    }
}
