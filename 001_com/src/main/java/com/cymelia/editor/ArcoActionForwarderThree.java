/*
 * Passes each action event to ArchiEditor.onEdit on the editor given at construction, adding no
 * logic of its own.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ArcoActionForwarderThree implements ActionListener {

    final ArchiEditor target;

    ArcoActionForwarderThree(ArchiEditor target) {
        this.target = target;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        target.onEdit(event);
    }
}
