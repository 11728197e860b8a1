/*
 * Passes every item event to onTipoCodiceChanged on the owning LineeFrame, with no filtering, so
 * both selections and deselections reach it.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FirstItemListener implements ItemListener {
    final LineeFrame owner;

    FirstItemListener(LineeFrame owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        owner.onTipoCodiceChanged(itemEvent);
    }
}
