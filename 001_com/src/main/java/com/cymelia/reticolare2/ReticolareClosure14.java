/*
 * Sends each item state change, checked or unchecked alike, straight to
 * jCheckBoxMostraGrigliaItemStateChanged on the Reticolare captured at construction, adding no
 * logic of its own.
 */
package com.cymelia.reticolare2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ReticolareClosure14
        implements ItemListener {
    final Reticolare reticolare;

    ReticolareClosure14(Reticolare reticolare) {
        this.reticolare = reticolare;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        this.reticolare.jCheckBoxMostraGrigliaItemStateChanged(event);
    }
}
