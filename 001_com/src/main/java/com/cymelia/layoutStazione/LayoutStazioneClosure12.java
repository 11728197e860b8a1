/*
 * Routes each action event to jButtonSalvaActionPerformed of the LayoutStazione passed to the
 * constructor. The listener holds no state beyond that final reference.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayoutStazioneClosure12 implements ActionListener {

    LayoutStazioneClosure12(LayoutStazione stazione) {
        this.stazione = stazione;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        stazione.jButtonSalvaActionPerformed(actionevent);
    }

    final LayoutStazione stazione;
}
