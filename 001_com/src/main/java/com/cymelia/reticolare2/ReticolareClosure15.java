/*
 * Routes every item state change, in either direction, unchanged to
 * jCheckBoxMostraLegendaItemStateChanged on the Reticolare kept in its final field since
 * construction.
 */
package com.cymelia.reticolare2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ReticolareClosure15
        implements ItemListener {
    final Reticolare reticolare;

    ReticolareClosure15(Reticolare reticolare) {
        this.reticolare = reticolare;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        this.reticolare.jCheckBoxMostraLegendaItemStateChanged(event);
    }
}
