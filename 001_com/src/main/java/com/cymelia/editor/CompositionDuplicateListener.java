/*
 * Forwards each action event from the component it is registered on to onDuplicateClicked of the
 * CompositionEditor given at construction.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CompositionDuplicateListener implements ActionListener {

    final CompositionEditor owner;

    CompositionDuplicateListener(CompositionEditor owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onDuplicateClicked(e);
    }
}
