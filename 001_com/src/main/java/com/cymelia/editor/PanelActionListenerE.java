/*
 * Button listener for ScenarioSelectionDialog that passes each action event straight to
 * saveAnnotation, doing nothing before or after the call.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action to the owner dialog's saveAnnotation.
 */
class PanelActionListenerE implements ActionListener {
    PanelActionListenerE(ScenarioSelectionDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent evt) {
        owner.saveAnnotation(evt);
    }

    final ScenarioSelectionDialog owner;
}
