/*
 * Action listener that forwards every event it receives to
 * ScenarioSelectionDialog.duplicateScenario, keeping the logic in the dialog.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListenerG implements ActionListener {
    PanelActionListenerG(ScenarioSelectionDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent evt) {
        owner.duplicateScenario(evt);
    }

    final ScenarioSelectionDialog owner;
}
