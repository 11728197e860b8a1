/*
 * Action listener that sends every action event to jButtonDefaultTrackActionPerformed on the
 * LayoutStazione supplied at construction. It does nothing else with the event.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayoutStazioneClosure15 implements ActionListener {

    LayoutStazioneClosure15(LayoutStazione stazione) {
        this.stazione = stazione;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        stazione.jButtonDefaultTrackActionPerformed(actionevent);
    }

    final LayoutStazione stazione;
}
