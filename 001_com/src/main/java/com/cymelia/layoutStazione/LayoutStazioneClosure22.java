/*
 * Delegates every action event to jCheckBoxDestinazioniActionPerformed on the LayoutStazione it
 * was constructed with. It keeps only that final reference as state.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayoutStazioneClosure22 implements ActionListener {

    LayoutStazioneClosure22(LayoutStazione stazione) {
        this.stazione = stazione;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        stazione.jCheckBoxDestinazioniActionPerformed(actionevent);
    }

    final LayoutStazione stazione;
}
