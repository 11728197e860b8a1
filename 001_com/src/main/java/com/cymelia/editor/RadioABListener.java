/*
 * Forwards every item state change it receives to the target frame's onRadioABSelected, passing
 * the event on unchanged.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RadioABListener implements ItemListener {
    final UnisciGruppiTrenoFrame target;

    RadioABListener(UnisciGruppiTrenoFrame target) {
        this.target = target;
    }

    @Override
    public void itemStateChanged(ItemEvent ev) {
        target.onRadioABSelected(ev);
    }
}
