/*
 * Relays item events from the code-type combo to ShuntingFrame.onTipoCodiceChanged; Swing sends
 * one for deselection and one for selection.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TipoCodiceItemListener implements ItemListener {

    final ShuntingFrame owner;

    TipoCodiceItemListener(ShuntingFrame owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        owner.onTipoCodiceChanged(event);
    }

}
