/*
 * Passes each item state change, selected or deselected, to jCheckBoxMostraTitoloItemStateChanged
 * on the Reticolare fixed at construction, leaving that method to act on the state.
 */
package com.cymelia.reticolare2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ReticolareClosure17
        implements ItemListener {
    final Reticolare reticolare;

    ReticolareClosure17(Reticolare reticolare) {
        this.reticolare = reticolare;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        this.reticolare.jCheckBoxMostraTitoloItemStateChanged(event);
    }
}
