/*
 * Action listener that hands every event to jButtonRotate180ActionPerformed on the LayoutStazione
 * given at construction, without inspecting the event.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayoutStazioneClosure26 implements ActionListener {

    LayoutStazioneClosure26(LayoutStazione stazione) {
        this.stazione = stazione;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        stazione.jButtonRotate180ActionPerformed(actionevent);
    }

    final LayoutStazione stazione;
}
