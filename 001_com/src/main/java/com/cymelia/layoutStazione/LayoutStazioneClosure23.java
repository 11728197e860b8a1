/*
 * Action listener that passes each event unchanged to jButtonCompletaNomiBinariActionPerformed of
 * the LayoutStazione supplied to the constructor, adding no logic of its own.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayoutStazioneClosure23 implements ActionListener {

    LayoutStazioneClosure23(LayoutStazione stazione) {
        this.stazione = stazione;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        stazione.jButtonCompletaNomiBinariActionPerformed(actionevent);
    }

    final LayoutStazione stazione;
}
