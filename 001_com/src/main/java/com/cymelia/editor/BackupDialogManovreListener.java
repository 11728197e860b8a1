/*
 * Connects the manoeuvres box to onManovreChanged. When that box becomes checked, the handler
 * checks trains and everything trains depend on.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class BackupDialogManovreListener
        implements ItemListener {
    final BackupScenarioDialog dialog;

    BackupDialogManovreListener(BackupScenarioDialog backupScenarioDialog) {
        this.dialog = backupScenarioDialog;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        this.dialog.onManovreChanged(e);
    }
}
