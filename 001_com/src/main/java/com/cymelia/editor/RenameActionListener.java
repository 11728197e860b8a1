/*
 * Routes the rename button's click to ScenarioSelectionDialog.renameScenario, passing the event on
 * to the dialog given at construction.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RenameActionListener implements ActionListener {

    final ScenarioSelectionDialog owner;

    RenameActionListener(ScenarioSelectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        owner.renameScenario(evt);
    }
}
