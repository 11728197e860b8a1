/*
 * Passes each action event to ArchiEditor.onNew on the editor given at construction, adding no
 * logic of its own.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ArcoActionForwarder implements ActionListener {

    final ArchiEditor target;

    ArcoActionForwarder(ArchiEditor target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        target.onNew(event);
    }
}
