/*
 * Passes every item event to onCorridoioChanged on the owning LineeFrame, with no filtering, so
 * both selections and deselections reach it.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SecondItemListener implements ItemListener {
    final LineeFrame owner;

    SecondItemListener(LineeFrame owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        owner.onCorridoioChanged(itemEvent);
    }
}
