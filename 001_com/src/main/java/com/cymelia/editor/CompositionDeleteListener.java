/*
 * Forwards each action event from the component it is registered on to onDeleteClicked of the
 * CompositionEditor given at construction.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CompositionDeleteListener implements ActionListener {

    final CompositionEditor owner;

    CompositionDeleteListener(CompositionEditor owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onDeleteClicked(e);
    }
}
