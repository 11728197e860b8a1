/*
 * Passes each action event to ArchiEditor.onDelete on the editor given at construction, adding no
 * logic of its own.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ArcoActionForwarderFour implements ActionListener {

    final ArchiEditor target;

    ArcoActionForwarderFour(ArchiEditor target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        target.onDelete(event);
    }
}
