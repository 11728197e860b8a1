/*
 * Forwards each action event to the held BackupDatabaseDialog's toggleAutomaticRuntime;
 * initComponents registers it on the automatic-runtime check box.
 */
package com.cymelia.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutomaticRuntimeListener implements ActionListener {

    final BackupDatabaseDialog dialog;

    AutomaticRuntimeListener(BackupDatabaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        dialog.toggleAutomaticRuntime(evt);
    }
    
}
