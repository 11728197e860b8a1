/*
 * Forwards each action event to jCheckBoxMostraColoreArchiActionPerformed of the owning
 * LayoutStazione, so the handling stays in that class. The listener only keeps the final station
 * reference.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayoutStazioneClosure14 implements ActionListener {

    LayoutStazioneClosure14(LayoutStazione stazione) {
        this.stazione = stazione;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        stazione.jCheckBoxMostraColoreArchiActionPerformed(actionevent);
    }

    final LayoutStazione stazione;
}
