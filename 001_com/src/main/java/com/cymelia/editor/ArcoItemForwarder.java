/*
 * Passes each item state change to ArchiEditor.onFilterItemChanged on the editor given at
 * construction, with no logic of its own.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ArcoItemForwarder implements ItemListener {

    final ArchiEditor target;

    ArcoItemForwarder(ArchiEditor target) {
        this.target = target;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        target.onFilterItemChanged(event);
    }
}
