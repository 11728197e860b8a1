package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards B/A radio selection changes to the group-merge frame.
 */
class RadioBAListener implements ItemListener {
    final UnisciGruppiTrenoFrame target;

    /**
     * Both selection and deselection events are forwarded; the event's state change tells them
     * apart.
     */
    RadioBAListener(UnisciGruppiTrenoFrame target) {
        this.target = target;
    }

    @Override
    public void itemStateChanged(ItemEvent ev) {
        target.onRadioBASelected(ev);
    }
}
