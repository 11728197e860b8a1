/*
 * Forwards each action event from the component it is registered on to onSaveAction of the
 * GestoriFrame given at construction.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GestoriSaveListener implements ActionListener {

    final GestoriFrame owner;

    GestoriSaveListener(GestoriFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onSaveAction(e);
    }
}
