/*
 * Connects the station layout box to onLayoutStazioneChanged. An ItemListener also fires when
 * another handler changes this box with setSelected.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class BackupDialogLayoutItemListener
        implements ItemListener {
    final BackupScenarioDialog dialog;

    BackupDialogLayoutItemListener(BackupScenarioDialog backupScenarioDialog) {
        this.dialog = backupScenarioDialog;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        this.dialog.onLayoutStazioneChanged(e);
    }
}
