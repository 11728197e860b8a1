/*
 * Action listener that delegates each event to jComboBoxTipiCodiceActionPerformed of the owning
 * LayoutStazione, holding only a final reference to that station.
 */
package com.cymelia.layoutStazione;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LayoutStazioneClosure18 implements ActionListener {

    LayoutStazioneClosure18(LayoutStazione stazione) {
        this.stazione = stazione;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        stazione.jComboBoxTipiCodiceActionPerformed(actionevent);
    }

    final LayoutStazione stazione;
}
