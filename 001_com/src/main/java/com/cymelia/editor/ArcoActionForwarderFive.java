/*
 * Passes each action event to ArchiEditor.onEditingToggled on the editor given at construction,
 * adding no logic of its own.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ArcoActionForwarderFive implements ActionListener {

    final ArchiEditor target;

    ArcoActionForwarderFive(ArchiEditor target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        target.onEditingToggled(event);
    }
}
