/*
 * Forwards each action event from the component it is registered on to deleteSelectedGestori of
 * the GestoriFrame given at construction.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GestoriDeleteListener implements ActionListener {

    final GestoriFrame owner;

    GestoriDeleteListener(GestoriFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.deleteSelectedGestori(e);
    }
}
