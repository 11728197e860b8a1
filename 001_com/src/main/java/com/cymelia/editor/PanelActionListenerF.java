/*
 * Action listener that forwards every event it receives to
 * ScenarioSelectionDialog.openBackupDialog, keeping the logic in the dialog.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListenerF implements ActionListener {
    PanelActionListenerF(ScenarioSelectionDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent evt) {
        owner.openBackupDialog(evt);
    }

    final ScenarioSelectionDialog owner;
}
