/*
 * Action listener that hands each event to jButtonAggiungiMarciapiedeActionPerformed on the
 * LayoutStazione given at construction, so the logic stays in that class.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayoutStazioneClosure20 implements ActionListener {

    LayoutStazioneClosure20(LayoutStazione stazione) {
        this.stazione = stazione;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        stazione.jButtonAggiungiMarciapiedeActionPerformed(actionevent);
    }

    final LayoutStazione stazione;
}
