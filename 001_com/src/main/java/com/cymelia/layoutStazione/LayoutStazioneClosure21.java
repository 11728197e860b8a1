/*
 * Item listener forwarding to jRadioButtonMostraNomiArchiItemStateChanged of the owning
 * LayoutStazione. Item events arrive for both selection and deselection, and both are passed on.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class LayoutStazioneClosure21 implements ItemListener {

    LayoutStazioneClosure21(LayoutStazione stazione) {
        this.stazione = stazione;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent)
    {
        stazione.jRadioButtonMostraNomiArchiItemStateChanged(itemevent);
    }

    final LayoutStazione stazione;
}
