/*
 * Routes each action event to jButtonCopiaNomiBinariActionPerformed of the LayoutStazione passed
 * in, so that all handling lives in the station class.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayoutStazioneClosure25 implements ActionListener {

    LayoutStazioneClosure25(LayoutStazione stazione) {
        this.stazione = stazione;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        stazione.jButtonCopiaNomiBinariActionPerformed(actionevent);
    }

    final LayoutStazione stazione;
}
