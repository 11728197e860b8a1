/*
 * Button listener for ScenarioSelectionDialog that passes each action event straight to
 * openNewScenarioDialog, doing nothing before or after the call.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action to the owner dialog's openNewScenarioDialog.
 */
class PanelActionListenerB implements ActionListener {
    PanelActionListenerB(ScenarioSelectionDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent evt) {
        owner.openNewScenarioDialog(evt);
    }

    final ScenarioSelectionDialog owner;
}
