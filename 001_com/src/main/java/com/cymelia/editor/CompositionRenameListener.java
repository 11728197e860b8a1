/*
 * Forwards each action event from the component it is registered on to onRenameClicked of the
 * CompositionEditor given at construction.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CompositionRenameListener implements ActionListener {

    final CompositionEditor owner;

    CompositionRenameListener(CompositionEditor owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onRenameClicked(e);
    }
}
