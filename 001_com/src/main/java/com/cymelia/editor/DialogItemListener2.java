/*
 * Item listener that forwards every state change, both select and deselect, to
 * UnisciGruppiTrenoFrame.onFissaGruppo1Changed.
 */
package com.cymelia.editor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class DialogItemListener2 implements ItemListener {
    DialogItemListener2(UnisciGruppiTrenoFrame owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent evt) {
        owner.onFissaGruppo1Changed(evt);
    }

    final UnisciGruppiTrenoFrame owner;
}
