/*
 * Action listener that forwards every event it receives to ScenarioSelectionDialog.deleteScenario,
 * keeping the logic in the dialog.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelActionListenerC implements ActionListener {
    PanelActionListenerC(ScenarioSelectionDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent evt) {
        owner.deleteScenario(evt);
    }

    final ScenarioSelectionDialog owner;
}
