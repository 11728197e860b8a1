/*
 * Forwards every item state change it receives to the target frame's onAddStopTimeChanged, passing
 * the event on unchanged.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AddStopTimeListener implements ItemListener {
    final UnisciGruppiTrenoFrame target;

    AddStopTimeListener(UnisciGruppiTrenoFrame target) {
        this.target = target;
    }

    @Override
    public void itemStateChanged(ItemEvent ev) {
        target.onAddStopTimeChanged(ev);
    }
}
