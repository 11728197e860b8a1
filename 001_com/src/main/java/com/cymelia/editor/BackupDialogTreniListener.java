/*
 * Connects the trains box to onTreniChanged. It also fires when onManovreChanged checks trains
 * through setSelected.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class BackupDialogTreniListener
        implements ItemListener {
    final BackupScenarioDialog dialog;

    BackupDialogTreniListener(BackupScenarioDialog backupScenarioDialog) {
        this.dialog = backupScenarioDialog;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        this.dialog.onTreniChanged(e);
    }
}
