/*
 * Passes each item state change, both selection and deselection, unfiltered to the owning
 * LineeFrame's onTipoCodiceChanged handler.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/*package*/ class ItemStateForwarder implements ItemListener {

    final LineeFrame owner;

    ItemStateForwarder(LineeFrame owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        owner.onTipoCodiceChanged(evt);
    }

}
