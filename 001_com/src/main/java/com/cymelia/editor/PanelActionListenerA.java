/*
 * Button listener for ScenarioSelectionDialog that passes each action event straight to
 * confirmSelection, doing nothing before or after the call.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action to the owner dialog's confirmSelection.
 */
class PanelActionListenerA implements ActionListener {
    PanelActionListenerA(ScenarioSelectionDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent evt) {
        owner.confirmSelection(evt);
    }

    final ScenarioSelectionDialog owner;
}
