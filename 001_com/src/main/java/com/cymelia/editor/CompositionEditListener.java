/*
 * Forwards each action event from the component it is registered on to onEditClicked of the
 * CompositionEditor given at construction.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CompositionEditListener implements ActionListener {

    final CompositionEditor owner;

    CompositionEditListener(CompositionEditor owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onEditClicked(e);
    }
}
