/*
 * Connects clicks on the corridors check box to onCorridoiChanged. An ActionListener fires on user
 * clicks but not when code calls setSelected.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BackupDialogCorridoiListener
        implements ActionListener {
    final BackupScenarioDialog dialog;

    BackupDialogCorridoiListener(BackupScenarioDialog backupScenarioDialog) {
        this.dialog = backupScenarioDialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.dialog.onCorridoiChanged(e);
    }
}
