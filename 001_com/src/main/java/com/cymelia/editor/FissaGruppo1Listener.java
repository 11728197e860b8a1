/*
 * Forwards every item state change it receives to the target frame's onFissaGruppo1Changed,
 * passing the event on unchanged.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FissaGruppo1Listener implements ItemListener {
    final UnisciGruppiTrenoFrame target;

    FissaGruppo1Listener(UnisciGruppiTrenoFrame target) {
        this.target = target;
    }

    @Override
    public void itemStateChanged(ItemEvent ev) {
        target.onFissaGruppo1Changed(ev);
    }
}
