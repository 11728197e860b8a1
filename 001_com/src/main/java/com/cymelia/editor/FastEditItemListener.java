package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Sends item changes of the fast-edit box to the frame.
 */
class FastEditItemListener implements ItemListener {
    final LineeFrame owner;

    FastEditItemListener(LineeFrame owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        // Deselections are forwarded too; onFastEditChanged decides which state changes matter.
        owner.onFastEditChanged(itemEvent);
    }
}
