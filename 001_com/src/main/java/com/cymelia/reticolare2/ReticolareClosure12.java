/*
 * Relays each item state change, in either direction, to
 * jCheckBoxMostraTempiPercorrenzaItemStateChanged on the Reticolare stored at construction,
 * passing the event object untouched.
 */
package com.cymelia.reticolare2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ReticolareClosure12
        implements ItemListener {
    final Reticolare reticolare;

    ReticolareClosure12(Reticolare reticolare) {
        this.reticolare = reticolare;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        this.reticolare.jCheckBoxMostraTempiPercorrenzaItemStateChanged(event);
    }
}
