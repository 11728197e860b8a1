/*
 * Forwards each action event from the component it is registered on to onExportClicked of the
 * CompositionEditor given at construction.
 */
package com.cymelia.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CompositionExportListener implements ActionListener {

    final CompositionEditor owner;

    CompositionExportListener(CompositionEditor owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onExportClicked(e);
    }
}
