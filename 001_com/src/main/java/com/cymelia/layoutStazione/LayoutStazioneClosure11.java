/*
 * Action listener that hands every action event, unchanged, to
 * jButtonAggiungiBinarioActionPerformed on the LayoutStazione given at construction, so the
 * handling logic stays in that class.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayoutStazioneClosure11 implements ActionListener {

    LayoutStazioneClosure11(LayoutStazione stazione) {
        this.stazione = stazione;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        stazione.jButtonAggiungiBinarioActionPerformed(actionevent);
    }

    final LayoutStazione stazione;
}
