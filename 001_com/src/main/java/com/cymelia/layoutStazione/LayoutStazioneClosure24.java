/*
 * Forwards every action event to jButtonResetDatiArcoLocalitaActionPerformed on the owning
 * LayoutStazione. The listener does no filtering and holds no other state.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayoutStazioneClosure24 implements ActionListener {

    LayoutStazioneClosure24(LayoutStazione stazione) {
        this.stazione = stazione;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        stazione.jButtonResetDatiArcoLocalitaActionPerformed(actionevent);
    }

    final LayoutStazione stazione;
}
