/*
 * Hands every item state change, whether selection or deselection, unchanged to
 * jCheckBoxMostraDirezioneTreniItemStateChanged on the Reticolare stored at construction, which
 * reads the new state.
 */
package com.cymelia.reticolare2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ReticolareClosure11
        implements ItemListener {
    final Reticolare reticolare;

    ReticolareClosure11(Reticolare reticolare) {
        this.reticolare = reticolare;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        this.reticolare.jCheckBoxMostraDirezioneTreniItemStateChanged(event);
    }
}
