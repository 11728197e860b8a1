/*
 * Passes each action event to ArchiEditor.onSaveClicked on the editor given at construction,
 * adding no logic of its own.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ArcoActionForwarderTwo implements ActionListener {

    final ArchiEditor target;

    ArcoActionForwarderTwo(ArchiEditor target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        target.onSaveClicked(event);
    }
}
