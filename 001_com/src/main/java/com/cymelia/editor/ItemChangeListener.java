/*
 * Forwards each item state change from the component it is registered on to onTypeChanged of the
 * given CompositionEditor.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener implements ItemListener {

    final CompositionEditor owner;

    ItemChangeListener(CompositionEditor owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        owner.onTypeChanged(e);
    }
}
